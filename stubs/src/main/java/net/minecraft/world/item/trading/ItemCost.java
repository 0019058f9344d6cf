// Stand-in for Minecraft 1.21.1 (trade cost): written from the mod's calls.
package net.minecraft.world.item.trading;

import net.minecraft.core.Holder;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

/** Stand-in shape: an item and a count (the game's also matches components). */
public final class ItemCost {
    private final Holder<Item> item;
    private final int count;
    private final ItemStack itemStack;

    public ItemCost(ItemLike item) {
        this(item, 1);
    }

    public ItemCost(ItemLike item, int count) {
        this.item = item.asItem().builtInRegistryHolder();
        this.count = count;
        this.itemStack = new ItemStack(item, count);
    }

    public Holder<Item> item() {
        return item;
    }

    public int count() {
        return count;
    }

    /** A fresh copy each call. */
    public ItemStack itemStack() {
        return itemStack.copy();
    }

    public boolean test(ItemStack stack) {
        return stack.is(item.value());
    }

    @Override
    public String toString() {
        return count + " " + item.value();
    }
}
