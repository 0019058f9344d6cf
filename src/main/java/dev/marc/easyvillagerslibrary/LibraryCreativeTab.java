/*
 * Puts the library item into the Easy Villagers creative tab when creative tab contents are built,
 * comparing tab keys so that events for other tabs add nothing.
 */
package dev.marc.easyvillagerslibrary;

import de.maxhenkel.easyvillagers.ModCreativeTabs;

import dev.marc.easyvillagerslibrary.registry.LibraryRegistries;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;

@EventBusSubscriber(modid = EasyVillagersEnchantmentLibrary.MOD_ID, bus = EventBusSubscriber.Bus.MOD)
public final class LibraryCreativeTab {
    private LibraryCreativeTab() {
    }

    @SubscribeEvent
    public static void addToEasyVillagersTab(BuildCreativeModeTabContentsEvent event) {
        if (event.getTabKey().equals(ModCreativeTabs.TAB_EASY_VILLAGERS.getKey())) {
            event.accept(LibraryRegistries.ENCHANTMENT_LIBRARY_ITEM.get());
        }
    }
}
