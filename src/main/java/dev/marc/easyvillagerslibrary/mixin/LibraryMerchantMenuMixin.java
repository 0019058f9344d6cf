/*
 * Generates a Mixin accessor that reads the merchant menu's private trader field, giving other
 * code the Merchant behind an open menu.
 */
package dev.marc.easyvillagerslibrary.mixin;

import net.minecraft.world.inventory.MerchantMenu;
import net.minecraft.world.item.trading.Merchant;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(MerchantMenu.class)
public interface LibraryMerchantMenuMixin {
    @Accessor("trader")
    Merchant easyVillagersLibrary$getMerchant();
}
