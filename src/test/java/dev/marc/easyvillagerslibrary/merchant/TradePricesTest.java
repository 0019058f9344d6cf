/*
 * Builds a `MerchantOffer` by hand and checks `TradePrices`: the current cost after the special
 * price difference, the original base cost, and a label whose first sibling is struck through only
 * when the two differ.
 */
package dev.marc.easyvillagerslibrary.merchant;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.ItemCost;
import net.minecraft.world.item.trading.MerchantOffer;

import org.junit.jupiter.api.Test;

/** The price pair read off an offer and its label, struck through only when the price moved. */
class TradePricesTest {
    @Test
    void readsCurrentAndOriginalCostOfTheOffer() {
        MerchantOffer offer = new MerchantOffer(new ItemCost(Items.EMERALD, 20), Optional.empty(), new ItemStack(Items.BOOK), 12, 1, 0.2F);
        // With no demand set, a difference of -8 takes the cost of 20 down to 12, giving the pair
        // (12, 20).
        offer.setSpecialPriceDiff(-8);
        TradePrices prices = TradePrices.of(offer);
        assertEquals(new TradePrices(12, 20), prices);
        assertTrue(prices.changed());
        Component label = prices.label();
        // The current cost comes first and the original follows in parentheses.
        assertEquals("♦ 12 (20)", label.getString());
        // The strikethrough sits on the label's first sibling, which is where both tests look for
        // it.
        assertTrue(label.getSiblings().getFirst().getStyle().isStrikethrough());
    }

    @Test
    void unchangedPriceIsNotStruckThrough() {
        TradePrices prices = new TradePrices(20, 20);
        assertFalse(prices.changed());
        assertFalse(prices.label().getSiblings().getFirst().getStyle().isStrikethrough());
    }
}
