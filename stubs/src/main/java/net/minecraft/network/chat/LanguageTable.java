// Stand-in for Minecraft 1.21.1 (en_us language table): written from the mod's calls.
package net.minecraft.network.chat;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.spongepowered.include.com.google.gson.Gson;
import org.spongepowered.include.com.google.gson.JsonElement;
import org.spongepowered.include.com.google.gson.JsonObject;

/** Vanilla names the stand-in needs ("@id" = "enchantment.minecraft.id"), then every assets/<namespace>/lang/en_us.json on the classpath. */
final class LanguageTable {
    /**
     * Only these vanilla keys are known. Any other vanilla key is shown as the key itself, whereas
     * the game loads its full language file.
     */
    private static final String VANILLA = """
            item.minecraft.emerald=Emerald
            item.minecraft.book=Book
            item.minecraft.paper=Paper
            item.minecraft.enchanted_book=Enchanted Book
            block.minecraft.bookshelf=Bookshelf
            container.inventory=Inventory
            merchant.trades=Trades
            entity.minecraft.villager=Villager
            entity.minecraft.villager.none=Villager
            entity.minecraft.villager.librarian=Librarian
            entity.minecraft.villager.farmer=Farmer
            entity.minecraft.villager.nitwit=Nitwit
            merchant.level.1=Novice
            merchant.level.2=Apprentice
            merchant.level.3=Journeyman
            merchant.level.4=Expert
            merchant.level.5=Master
            enchantment.level.1=I
            enchantment.level.2=II
            enchantment.level.3=III
            enchantment.level.4=IV
            enchantment.level.5=V
            enchantment.level.6=VI
            enchantment.level.7=VII
            enchantment.level.8=VIII
            enchantment.level.9=IX
            enchantment.level.10=X
            @aqua_affinity=Aqua Affinity
            @bane_of_arthropods=Bane of Arthropods
            @binding_curse=Curse of Binding
            @blast_protection=Blast Protection
            @breach=Breach
            @channeling=Channeling
            @density=Density
            @depth_strider=Depth Strider
            @efficiency=Efficiency
            @feather_falling=Feather Falling
            @fire_aspect=Fire Aspect
            @fire_protection=Fire Protection
            @flame=Flame
            @fortune=Fortune
            @frost_walker=Frost Walker
            @impaling=Impaling
            @infinity=Infinity
            @knockback=Knockback
            @looting=Looting
            @loyalty=Loyalty
            @luck_of_the_sea=Luck of the Sea
            @lure=Lure
            @mending=Mending
            @multishot=Multishot
            @piercing=Piercing
            @power=Power
            @projectile_protection=Projectile Protection
            @protection=Protection
            @punch=Punch
            @quick_charge=Quick Charge
            @respiration=Respiration
            @riptide=Riptide
            @sharpness=Sharpness
            @silk_touch=Silk Touch
            @smite=Smite
            @soul_speed=Soul Speed
            @sweeping_edge=Sweeping Edge
            @swift_sneak=Swift Sneak
            @thorns=Thorns
            @unbreaking=Unbreaking
            @vanishing_curse=Curse of Vanishing
            @wind_burst=Wind Burst
            """;
    private static final Pattern ARGUMENT = Pattern.compile("%(?:(\\d+)\\$)?([A-Za-z%])");
    private static final Map<String, String> TABLE = load();

    private LanguageTable() {
    }

    static String format(String key, Object[] args) {
        String format = TABLE.getOrDefault(key, key);
        Matcher matcher = ARGUMENT.matcher(format);
        StringBuilder result = new StringBuilder();
        int next = 0;
        while (matcher.find()) {
            String replacement = matcher.group();
            // Any letter after % is filled here as if it were s. The game accepts only s and %%,
            // and treats any other letter as a format error.
            if (matcher.group(2).equals("%")) {
                replacement = "%";
            } else {
                int index = matcher.group(1) != null ? Integer.parseInt(matcher.group(1)) - 1 : next++;
                // An index past the end of the arguments leaves that placeholder as written while
                // the others are still filled. The game instead treats this as a format error and
                // shows the whole raw string.
                if (index >= 0 && index < args.length) {
                    replacement = args[index] instanceof Component component ? component.getString() : String.valueOf(args[index]);
                }
            }
            matcher.appendReplacement(result, Matcher.quoteReplacement(replacement));
        }
        return matcher.appendTail(result).toString();
    }

    private static Map<String, String> load() {
        Map<String, String> table = new HashMap<>();
        VANILLA.lines().forEach(line -> table.put(line.substring(0, line.indexOf('=')).replace("@", "enchantment.minecraft."),
                line.substring(line.indexOf('=') + 1)));
        try {
            // Language files are read from the assets folders on the classpath, not from loaded
            // resource packs. A later file overwrites the same key from an earlier one, in
            // class-loader order.
            List<URL> roots = Collections.list(LanguageTable.class.getClassLoader().getResources("assets"));
            for (URL root : roots) {
                if (root.getProtocol().equals("jar")) {
                    URL jarUrl = ((JarURLConnection) root.openConnection()).getJarFileURL();
                    try (JarFile jar = new JarFile(Path.of(jarUrl.toURI()).toFile())) {
                        for (JarEntry entry : Collections.list(jar.entries())) {
                            if (entry.getName().matches("assets/[^/]+/lang/en_us\\.json")) {
                                read(new InputStreamReader(jar.getInputStream(entry), StandardCharsets.UTF_8), table);
                            }
                        }
                    }
                } else if (root.getProtocol().equals("file")) {
                    try (var namespaces = Files.list(Path.of(root.toURI()))) {
                        for (Path namespace : namespaces.toList()) {
                            Path file = namespace.resolve("lang/en_us.json");
                            if (Files.isRegularFile(file)) {
                                read(Files.newBufferedReader(file, StandardCharsets.UTF_8), table);
                            }
                        }
                    }
                }
            }
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        } catch (URISyntaxException exception) {
            throw new IllegalStateException(exception);
        }
        return table;
    }

    private static void read(Reader reader, Map<String, String> table) throws IOException {
        try (reader) {
            JsonObject json = new Gson().fromJson(reader, JsonObject.class);
            for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
                table.put(entry.getKey(), entry.getValue().getAsString());
            }
        }
    }
}
