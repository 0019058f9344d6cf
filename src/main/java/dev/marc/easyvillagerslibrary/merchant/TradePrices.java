/*
 * Pairs the current and base counts of an offer's first cost and renders them as a label, striking
 * through the base count when a price change makes them differ.
 */
package dev.marc.easyvillagerslibrary.merchant;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.item.trading.MerchantOffer;

public record TradePrices(int current, int original) {
    public static TradePrices of(MerchantOffer offer) {
        // getCostA reflects the offer's current price adjustments, while getBaseCostA is the
        // unadjusted count.
        return new TradePrices(offer.getCostA().getCount(), offer.getBaseCostA().getCount());
    }

    public boolean changed() {
        return current != original;
    }

    public Component label() {
        MutableComponent originalNumber = Component.literal(Integer.toString(original));
        // Example: current 12 and original 20 render as "♦ 12 (20)" with 20 struck through; equal
        // counts render plain.
        if (changed()) {
            originalNumber.withStyle(ChatFormatting.STRIKETHROUGH);
        }
        return Component.literal("♦ " + current + " (").append(originalNumber).append(")");
    }
}
