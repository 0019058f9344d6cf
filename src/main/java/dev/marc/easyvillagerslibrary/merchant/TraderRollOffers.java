/*
 * Checks whether a villager's current offers include an enchanted book carrying a given
 * enchantment at that enchantment's maximum level.
 */
package dev.marc.easyvillagerslibrary.merchant;

import de.maxhenkel.easyvillagers.entity.EasyVillagerEntity;

import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.trading.MerchantOffer;

final class TraderRollOffers {
    private TraderRollOffers() {
    }

    static boolean hasTarget(EasyVillagerEntity villager, Enchantment target) {
        for (MerchantOffer offer : villager.getOffers()) {
            // Results other than enchanted books are skipped.
            if (!offer.getResult().is(Items.ENCHANTED_BOOK)) continue;
            for (var entry : EnchantmentHelper.getEnchantmentsForCrafting(offer.getResult()).entrySet()) {
                // Only the maximum level counts; for example a book at level IV is ignored when
                // the maximum is V.
                if (entry.getKey().value() == target && entry.getIntValue() == target.getMaxLevel()) return true;
            }
        }
        return false;
    }
}
