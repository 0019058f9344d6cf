// Stand-in for Minecraft 1.21.1 (the trading menu): written from the mod's calls.
package net.minecraft.world.inventory;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.entity.npc.ClientSideMerchant;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.ItemCost;
import net.minecraft.world.item.trading.Merchant;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;

public class MerchantMenu extends AbstractContainerMenu {
    private final Merchant trader;
    private final MerchantContainer tradeContainer;

    public MerchantMenu(int containerId, Inventory playerInventory) {
        this(containerId, playerInventory, new ClientSideMerchant(playerInventory.player));
    }

    public MerchantMenu(int containerId, Inventory playerInventory, Merchant trader) {
        super(MenuType.MERCHANT, containerId);
        this.trader = trader;
        this.tradeContainer = new MerchantContainer(trader);
        addSlot(new Slot(tradeContainer, 0, 136, 37));
        addSlot(new Slot(tradeContainer, 1, 162, 37));
        addSlot(new MerchantResultSlot(playerInventory.player, trader, tradeContainer, 2, 220, 37));
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                addSlot(new Slot(playerInventory, column + row * 9 + 9, 108 + column * 18, 84 + row * 18));
            }
        }
        for (int column = 0; column < 9; column++) {
            addSlot(new Slot(playerInventory, column, 108 + column * 18, 142));
        }
    }

    @Override
    public void slotsChanged(Container container) {
        tradeContainer.updateSellItem();
        super.slotsChanged(container);
    }

    public void setSelectionHint(int index) {
        tradeContainer.setSelectionHint(index);
    }

    @Override
    public boolean stillValid(Player player) {
        return trader.getTradingPlayer() == player;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) {
            return ItemStack.EMPTY;
        }
        ItemStack stack = slot.getItem();
        ItemStack original = stack.copy();
        if (index == 2) {
            if (!moveItemStackTo(stack, 3, 39, true)) {
                return ItemStack.EMPTY;
            }
            // After a shift-click on the result, the game also plays the trader's trade sound
            // here; this stub plays no sound.
            slot.onQuickCraft(stack, original);
        } else if (index != 0 && index != 1) {
            if (index < 30) {
                if (!moveItemStackTo(stack, 30, 39, false)) {
                    return ItemStack.EMPTY;
                }
            } else if (!moveItemStackTo(stack, 3, 30, false)) {
                return ItemStack.EMPTY;
            }
        } else if (!moveItemStackTo(stack, 3, 39, false)) {
            return ItemStack.EMPTY;
        }
        if (stack.isEmpty()) {
            slot.setByPlayer(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        if (stack.getCount() == original.getCount()) {
            return ItemStack.EMPTY;
        }
        slot.onTake(player, stack);
        return original;
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        trader.setTradingPlayer(null);
        if (!trader.isClientSide()) {
            if (!player.isAlive() || player instanceof ServerPlayer serverPlayer && serverPlayer.hasDisconnected()) {
                for (int slot = 0; slot < 2; slot++) {
                    ItemStack payment = tradeContainer.removeItemNoUpdate(slot);
                    if (!payment.isEmpty()) {
                        player.drop(payment, false);
                    }
                }
            } else if (player instanceof ServerPlayer) {
                player.getInventory().placeItemBackInInventory(tradeContainer.removeItemNoUpdate(0));
                player.getInventory().placeItemBackInInventory(tradeContainer.removeItemNoUpdate(1));
            }
        }
    }

    /** Puts the payments back, then fills them from the inventory for the chosen offer. */
    public void tryMoveItems(int selectedOffer) {
        if (selectedOffer < 0 || selectedOffer >= getOffers().size()) {
            return;
        }
        for (int slot = 0; slot < 2; slot++) {
            ItemStack payment = tradeContainer.getItem(slot);
            if (!payment.isEmpty()) {
                if (!moveItemStackTo(payment, 3, 39, true)) {
                    return;
                }
                tradeContainer.setItem(slot, payment);
            }
        }
        if (tradeContainer.getItem(0).isEmpty() && tradeContainer.getItem(1).isEmpty()) {
            MerchantOffer offer = getOffers().get(selectedOffer);
            moveFromInventoryToPaymentSlot(0, offer.getItemCostA());
            offer.getItemCostB().ifPresent(cost -> moveFromInventoryToPaymentSlot(1, cost));
        }
    }

    private void moveFromInventoryToPaymentSlot(int paymentSlot, ItemCost cost) {
        for (int i = 3; i < 39; i++) {
            ItemStack stack = slots.get(i).getItem();
            ItemStack payment = tradeContainer.getItem(paymentSlot);
            if (!stack.isEmpty() && cost.test(stack) && (payment.isEmpty() || ItemStack.isSameItemSameComponents(stack, payment))) {
                int max = stack.getMaxStackSize();
                int moved = Math.min(max - payment.getCount(), stack.getCount());
                ItemStack filled = stack.copyWithCount(payment.getCount() + moved);
                stack.shrink(moved);
                tradeContainer.setItem(paymentSlot, filled);
                if (filled.getCount() >= max) {
                    break;
                }
            }
        }
    }

    public void setOffers(MerchantOffers offers) {
        trader.overrideOffers(offers);
    }

    public MerchantOffers getOffers() {
        return trader.getOffers();
    }
}
