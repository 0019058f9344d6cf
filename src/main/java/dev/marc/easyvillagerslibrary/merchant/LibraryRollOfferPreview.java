/*
 * Holds a preview of a rolled offer's two costs and its result, keeping its own copies of the
 * stacks.
 */
package dev.marc.easyvillagerslibrary.merchant;

import net.minecraft.world.item.ItemStack;

public record LibraryRollOfferPreview(ItemStack costA, ItemStack costB, ItemStack result) {
    /**
     * Copying means later changes to the caller's stacks do not alter the preview.
     */
    public LibraryRollOfferPreview {
        costA = costA.copy();
        costB = costB.copy();
        result = result.copy();
    }
}
