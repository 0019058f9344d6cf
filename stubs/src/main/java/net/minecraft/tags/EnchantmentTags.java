// Stand-in for Minecraft 1.21.1 (enchantment tags): written from the mod's calls.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.enchantment.Enchantment;

/**
 * Holds three of Minecraft's many enchantment tags.
 */
public final class EnchantmentTags {
    public static final TagKey<Enchantment> TRADEABLE = create("tradeable");
    public static final TagKey<Enchantment> DOUBLE_TRADE_PRICE = create("double_trade_price");
    public static final TagKey<Enchantment> CURSE = create("curse");

    private EnchantmentTags() {
    }

    private static TagKey<Enchantment> create(String name) {
        return TagKey.create(Registries.ENCHANTMENT, ResourceLocation.withDefaultNamespace(name));
    }
}
