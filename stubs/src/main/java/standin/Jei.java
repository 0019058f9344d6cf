// Stand-in for JEI (the runtime: plugin registration, ingredient search and exclusion areas): glue written from the mod's calls.
package standin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import mezz.jei.api.IModPlugin;
import mezz.jei.api.gui.handlers.IGuiContainerHandler;
import mezz.jei.api.registration.IExtraIngredientRegistration;
import mezz.jei.api.registration.IGuiHandlerRegistration;
import mezz.jei.api.registration.IIngredientAliasRegistration;
import mezz.jei.api.registration.IModInfoRegistration;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.Rect2i;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;

final class Jei implements IModInfoRegistration, IIngredientAliasRegistration, IExtraIngredientRegistration, IGuiHandlerRegistration {
    private record Handler(Class<?> screenClass, IGuiContainerHandler<?> handler) {
    }

    private static final Jei REGISTRY = new Jei();
    private final Map<String, List<String>> modAliases = new HashMap<>();
    private final Map<Item, List<String>> itemAliases = new HashMap<>();
    private final List<ItemStack> extras = new ArrayList<>();
    private final List<Handler> handlers = new ArrayList<>();

    /**
     * Only these four registration hooks run. JEI also calls a plugin's other hooks, such as
     * registerItemSubtypes, registerCategories, registerRecipes and onRuntimeAvailable.
     */
    static void run(IModPlugin plugin) {
        plugin.registerModInfo(REGISTRY);
        plugin.registerIngredientAliases(REGISTRY);
        plugin.registerExtraIngredients(REGISTRY);
        plugin.registerGuiHandlers(REGISTRY);
    }

    @Override
    public void addModAliases(String modId, Collection<String> aliases) {
        modAliases.computeIfAbsent(modId, id -> new ArrayList<>()).addAll(aliases);
    }

    @Override
    public void addAliases(ItemLike item, Collection<String> aliases) {
        itemAliases.computeIfAbsent(item.asItem(), i -> new ArrayList<>()).addAll(aliases);
    }

    @Override
    public void addExtraItemStacks(Collection<ItemStack> stacks) {
        extras.addAll(stacks);
    }

    @Override
    public <T extends AbstractContainerScreen<?>> void addGuiContainerHandler(Class<? extends T> screenClass, IGuiContainerHandler<T> handler) {
        handlers.add(new Handler(screenClass, handler));
    }

    // The ingredient list (every registered item, then the extra ingredients; one entry per item), filtered as JEI's
    // search box does: a name or an item alias holding the text, or with "@" a mod id or one of its mod aliases.
    static void search(String text, StringBuilder out) {
        Map<Item, String> list = new LinkedHashMap<>();
        BuiltInRegistries.ITEM.forEach(item -> list.put(item, ""));
        // Entries are keyed by item, so an extra stack replaces its item's plain entry rather than
        // appearing beside it. JEI also lists separate subtype stacks of one item, which this
        // one-entry-per-item list cannot show.
        REGISTRY.extras.forEach(stack -> list.put(stack.getItem(), " (extra ingredient)"));
        list.remove(Items.AIR);
        boolean byMod = text.startsWith("@");
        String query = (byMod ? text.substring(1) : text).toLowerCase();
        int found = 0;
        for (var entry : list.entrySet()) {
            ResourceLocation id = BuiltInRegistries.ITEM.getKey(entry.getKey());
            String name = new ItemStack(entry.getKey()).getHoverName().getString();
            List<String> words = new ArrayList<>(List.of(byMod ? id.getNamespace() : name));
            words.addAll(byMod ? REGISTRY.modAliases.getOrDefault(id.getNamespace(), List.of())
                    : REGISTRY.itemAliases.getOrDefault(entry.getKey(), List.of()));
            if (words.stream().anyMatch(w -> w.toLowerCase().contains(query))) {
                out.append(name).append(" [").append(id).append("]").append(entry.getValue()).append("\n");
                found++;
            }
        }
        out.append(found).append(" of ").append(list.size()).append(" ingredients match \"").append(text).append("\"\n");
    }

    // The areas JEI's overlay keeps out of, from every handler registered for the open screen's class.
    @SuppressWarnings({"unchecked", "rawtypes"})
    static void areas(StringBuilder out) {
        var screen = Minecraft.getInstance().screen;
        List<Rect2i> areas = new ArrayList<>();
        for (Handler h : REGISTRY.handlers) {
            if (h.screenClass().isInstance(screen)) {
                areas.addAll(((IGuiContainerHandler) h.handler()).getGuiExtraAreas((AbstractContainerScreen) screen));
            }
        }
        for (Rect2i r : areas) {
            out.append("Area x ").append(r.getX()).append(" y ").append(r.getY()).append(" w ").append(r.getWidth())
                    .append(" h ").append(r.getHeight()).append("\n");
        }
        out.append(areas.size()).append(" exclusion areas on ").append(screen == null ? "no screen" : screen.getClass().getSimpleName()).append("\n");
    }
}
