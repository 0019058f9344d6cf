/*
 * Extends JEI for the enchantment library. It registers the same search aliases for the mod and
 * for the library item, and adds the library item as an extra ingredient so it shows in the
 * ingredient list. It also tells JEI which screen rectangles to keep clear: the whole extra-area
 * list of LibraryMarketScreen, plus a side or top panel on merchant screens that implement
 * LibraryMerchantScreenAccess.
 */
package dev.marc.easyvillagerslibrary.client;

import dev.marc.easyvillagerslibrary.registry.LibraryRegistries;

import java.util.List;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.gui.handlers.IGuiContainerHandler;
import mezz.jei.api.registration.IExtraIngredientRegistration;
import mezz.jei.api.registration.IGuiHandlerRegistration;
import mezz.jei.api.registration.IIngredientAliasRegistration;
import mezz.jei.api.registration.IModInfoRegistration;

import net.minecraft.client.gui.screens.inventory.MerchantScreen;
import net.minecraft.client.renderer.Rect2i;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

@JeiPlugin
public final class LibraryJeiPlugin implements IModPlugin {
    /**
     * JEI identifies this plugin by this id, so it must stay unique and stable.
     */
    private static final ResourceLocation UID = ResourceLocation.fromNamespaceAndPath("easy_villagers_enchantment_library", "jei_plugin");
    /**
     * One list feeds both the mod alias and the item alias, so a search for any of these words
     * finds the library item.
     */
    private static final List<String> SEARCH_ALIASES = List.of("easyvillager", "easy villager", "easy villagers", "bibliothek", "library");

    @Override
    public ResourceLocation getPluginUid() {
        return UID;
    }

    @Override
    public void registerModInfo(final IModInfoRegistration registration) {
        registration.addModAliases("easy_villagers_enchantment_library", SEARCH_ALIASES);
    }

    @Override
    public void registerExtraIngredients(final IExtraIngredientRegistration registration) {
        registration.addExtraItemStacks(List.of(new ItemStack(LibraryRegistries.ENCHANTMENT_LIBRARY_ITEM.get())));
    }

    @Override
    public void registerIngredientAliases(final IIngredientAliasRegistration registration) {
        registration.addAliases(LibraryRegistries.ENCHANTMENT_LIBRARY_ITEM.get(), SEARCH_ALIASES);
    }

    @Override
    public void registerGuiHandlers(final IGuiHandlerRegistration registration) {
        registration.addGuiContainerHandler(LibraryMarketScreen.class, new IGuiContainerHandler<>() {
            @Override
            public List<Rect2i> getGuiExtraAreas(final LibraryMarketScreen screen) {
                return screen.extraAreas();
            }
        });
        registration.addGuiContainerHandler(MerchantScreen.class, new IGuiContainerHandler<>() {
            @Override
            public List<Rect2i> getGuiExtraAreas(final MerchantScreen screen) {
                // The library trade check runs first, so a screen reporting both modes gets the
                // right-hand panel.
                if (screen instanceof LibraryMerchantScreenAccess libraryScreen
                        && libraryScreen.easyVillagersLibrary$isLibraryTradeScreen()) {
                    // The rectangle starts at the panel origin the screen reports and has a fixed
                    // size of 180 by 208.
                    return List.of(new Rect2i(libraryScreen.easyVillagersLibrary$rightPanelX(), libraryScreen.easyVillagersLibrary$rightPanelY(), 180, 208));
                }
                if (screen instanceof LibraryMerchantScreenAccess traderScreen
                        && traderScreen.easyVillagersLibrary$isTraderRollScreen()) {
                    // The roll panel sits above the GUI: with guiTop 100 it covers y -1 to 98,
                    // leaving a 2-pixel gap before the GUI's top edge.
                    return List.of(new Rect2i(screen.getGuiLeft(), screen.getGuiTop() - 101, 207, 99));
                }
                // Plain merchant screens report no extra areas.
                return List.of();
            }
        });
    }
}
