// Stand-in for Minecraft 1.21.1 (vanilla data components): written from the mod's calls.
package net.minecraft.core.component;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.world.item.enchantment.ItemEnchantments;

/**
 * Registers only three component types, where the game's class registers the full vanilla set.
 */
public final class DataComponents {
    public static final DataComponentType<Component> CUSTOM_NAME =
            register("custom_name", new DataComponentType<>(ComponentSerialization::toTag, ComponentSerialization::fromTag));
    public static final DataComponentType<ItemEnchantments> ENCHANTMENTS =
            register("enchantments", new DataComponentType<>(ItemEnchantments::save, ItemEnchantments::load));
    public static final DataComponentType<ItemEnchantments> STORED_ENCHANTMENTS =
            register("stored_enchantments", new DataComponentType<>(ItemEnchantments::save, ItemEnchantments::load));

    private DataComponents() {
    }

    private static <T> DataComponentType<T> register(String id, DataComponentType<T> type) {
        return Registry.register(BuiltInRegistries.DATA_COMPONENT_TYPE, id, type);
    }
}
