// Stand-in for FML (finding, building and registering the mod): glue written from what the loader visibly does.
package standin;

import de.maxhenkel.easyvillagers.Main;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;
import mezz.jei.api.IModPlugin;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.item.CreativeModeTab;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import standin.launch.Launcher;

final class Loader {
    private static final String MOD = "Lnet/neoforged/fml/common/Mod;";
    private static final String SUBSCRIBER = "Lnet/neoforged/fml/common/EventBusSubscriber;";
    private static final String JEI_PLUGIN = "Lmezz/jei/api/JeiPlugin;";

    private Loader() {
    }

    // Builds Easy Villagers and the mod on one mod bus, fires the registration events, then runs the JEI plugins.
    // Returns what it did, one line each.
    static List<String> load() throws Exception {
        String modId = Launcher.modId();
        // NeoForge gives each mod its own mod bus. Here Easy Villagers and the mod share one, so
        // each receives the other's mod-bus events.
        IEventBus modBus = BusBuilder.builder().markerType(IModBusEvent.class).build();
        new Main(modBus);
        Map<String, Boolean> subscribers = new LinkedHashMap<>(); // class name -> on the mod bus
        List<String> plugins = new ArrayList<>();
        String modClass = null;
        for (ClassNode node : scan()) {
            String name = node.name.replace('/', '.');
            for (AnnotationNode a : node.visibleAnnotations == null ? List.<AnnotationNode>of() : node.visibleAnnotations) {
                if (a.desc.equals(MOD) && modId.equals(value(a, "value", null))) {
                    modClass = name;
                } else if (a.desc.equals(SUBSCRIBER) && List.of("", modId).contains(value(a, "modid", "")) && clientSide(a)) {
                    subscribers.put(name, "MOD".equals(value(a, "bus", "GAME")));
                } else if (a.desc.equals(JEI_PLUGIN)) {
                    plugins.add(name);
                }
            }
        }
        // Only a constructor taking just an IEventBus is looked up. NeoForge also accepts mod
        // constructors taking a ModContainer or a Dist, and a no-argument one.
        load(modClass).getConstructor(IEventBus.class).newInstance(modBus);
        List<String> report = new ArrayList<>();
        report.add("Mod " + modId + ": " + modClass + " built with its mod bus");
        for (var subscriber : subscribers.entrySet()) {
            (subscriber.getValue() ? modBus : NeoForge.EVENT_BUS).register(load(subscriber.getKey()));
            report.add("Subscriber " + subscriber.getKey() + " on the " + (subscriber.getValue() ? "mod" : "game") + " bus");
        }
        // NeoForge fires RegisterEvent for every registry. Here only these five are fired, so
        // entries bound for any other registry, such as entity types, sounds or data components,
        // are never registered.
        modBus.post(new RegisterEvent(Registries.BLOCK, BuiltInRegistries.BLOCK));
        modBus.post(new RegisterEvent(Registries.ITEM, BuiltInRegistries.ITEM));
        modBus.post(new RegisterEvent(Registries.BLOCK_ENTITY_TYPE, BuiltInRegistries.BLOCK_ENTITY_TYPE));
        modBus.post(new RegisterEvent(Registries.MENU, BuiltInRegistries.MENU));
        modBus.post(new RegisterEvent(Registries.CREATIVE_MODE_TAB, BuiltInRegistries.CREATIVE_MODE_TAB));
        modBus.post(new RegisterPayloadHandlersEvent());
        modBus.post(new RegisterMenuScreensEvent());
        // hasPermissions is fixed to false, so operator-only tab entries never show. In Minecraft
        // this follows the player's permission and the operator-items option.
        var parameters = new CreativeModeTab.ItemDisplayParameters(FeatureFlags.DEFAULT_FLAGS, false, RegistryAccess.BUILTIN);
        BuiltInRegistries.CREATIVE_MODE_TAB.holders().forEach(holder -> {
            CreativeModeTab tab = holder.value();
            tab.buildContents(parameters);
            tab.getDisplayItems().addAll(modBus.post(new BuildCreativeModeTabContentsEvent(holder.key())).getEntries());
        });
        for (String name : plugins) {
            Jei.run((IModPlugin) load(name).getConstructor().newInstance());
            report.add("JEI plugin " + name);
        }
        return report;
    }

    private static Class<?> load(String name) throws ClassNotFoundException {
        return Class.forName(name, true, Loader.class.getClassLoader());
    }

    private static Object value(AnnotationNode a, String key, Object fallback) {
        int at = a.values == null ? -1 : a.values.indexOf(key);
        return at < 0 ? fallback : a.values.get(at + 1) instanceof String[] e ? e[1] : a.values.get(at + 1);
    }

    // The integrated game is the physical client: a subscriber registers unless it is for the dedicated server only.
    private static boolean clientSide(AnnotationNode a) {
        return !(value(a, "value", null) instanceof List<?> dists) || dists.stream().anyMatch(d -> ((String[]) d)[1].equals("CLIENT"));
    }

    // Every class beside the mod's neoforge.mods.toml, read with ASM (not loaded), annotations only.
    private static List<ClassNode> scan() throws IOException, URISyntaxException {
        Path root = Path.of(Loader.class.getClassLoader().getResource("META-INF/neoforge.mods.toml").toURI()).getParent().getParent();
        try (Stream<Path> files = Files.walk(root)) {
            return files.filter(f -> f.toString().endsWith(".class")).map(f -> {
                try (InputStream in = Files.newInputStream(f)) {
                    ClassNode node = new ClassNode();
                    new ClassReader(in).accept(node, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
                    return node;
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }).toList();
        }
    }
}
