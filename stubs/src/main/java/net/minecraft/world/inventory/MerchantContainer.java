// Stand-in for Minecraft 1.21.1 (the two payment slots and the result of a trade): written from the mod's calls.
package net.minecraft.world.inventory;

import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.Merchant;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;

public class MerchantContainer implements Container {
    private final Merchant merchant;
    private final NonNullList<ItemStack> itemStacks = NonNullList.withSize(3, ItemStack.EMPTY);
    private MerchantOffer activeOffer;
    private int selectionHint;

    public MerchantContainer(Merchant merchant) {
        this.merchant = merchant;
    }

    @Override
    public int getContainerSize() {
        return 3;
    }

    @Override
    public boolean isEmpty() {
        return itemStacks.stream().allMatch(ItemStack::isEmpty);
    }

    @Override
    public ItemStack getItem(int slot) {
        return itemStacks.get(slot);
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        ItemStack stack = itemStacks.get(slot);
        if (slot == 2 && !stack.isEmpty()) {
            itemStacks.set(2, ItemStack.EMPTY);
            return stack;
        }
        ItemStack removed = stack.isEmpty() || amount <= 0 ? ItemStack.EMPTY : stack.split(amount);
        if (!removed.isEmpty() && slot != 2) {
            updateSellItem();
        }
        return removed;
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        ItemStack stack = itemStacks.get(slot);
        itemStacks.set(slot, ItemStack.EMPTY);
        return stack;
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        // The stack is stored at whatever count it has. The game's merchant container cuts an
        // oversized stack down to its max stack size here.
        itemStacks.set(slot, stack);
        if (slot != 2) {
            updateSellItem();
        }
    }

    @Override
    public boolean stillValid(Player player) {
        return merchant.getTradingPlayer() == player;
    }

    @Override
    public void setChanged() {
        updateSellItem();
    }

    public void updateSellItem() {
        activeOffer = null;
        ItemStack first = itemStacks.get(0).isEmpty() ? itemStacks.get(1) : itemStacks.get(0);
        ItemStack second = itemStacks.get(0).isEmpty() ? ItemStack.EMPTY : itemStacks.get(1);
        if (first.isEmpty()) {
            itemStacks.set(2, ItemStack.EMPTY);
            return;
        }
        MerchantOffers offers = merchant.getOffers();
        if (!offers.isEmpty()) {
            MerchantOffer offer = offers.getRecipeFor(first, second, selectionHint);
            if (offer == null || offer.isOutOfStock()) {
                activeOffer = offer;
                offer = offers.getRecipeFor(second, first, selectionHint);
            }
            if (offer != null && !offer.isOutOfStock()) {
                activeOffer = offer;
                itemStacks.set(2, offer.assemble());
            } else {
                itemStacks.set(2, ItemStack.EMPTY);
            }
        }
        merchant.notifyTradeUpdated(itemStacks.get(2));
    }

    public MerchantOffer getActiveOffer() {
        return activeOffer;
    }

    public void setSelectionHint(int selectionHint) {
        this.selectionHint = selectionHint;
        updateSellItem();
    }

    @Override
    public void clearContent() {
        for (int i = 0; i < 3; i++) {
            itemStacks.set(i, ItemStack.EMPTY);
        }
    }
}
