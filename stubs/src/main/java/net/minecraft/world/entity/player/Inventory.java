// Stand-in for Minecraft 1.21.1 (the player's 36 slots: hotbar 0-8, main 9-35): written from the mod's calls.
package net.minecraft.world.entity.player;

import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

/**
 * Holds 36 main slots only, while Minecraft adds four armour slots and the offhand.
 */
public class Inventory implements Container {
    public final NonNullList<ItemStack> items = NonNullList.withSize(36, ItemStack.EMPTY);
    public int selected;
    public final Player player;

    public Inventory(Player player) {
        this.player = player;
    }

    public ItemStack getSelected() {
        return selected >= 0 && selected < 9 ? items.get(selected) : ItemStack.EMPTY;
    }

    private boolean hasRemainingSpaceForItem(ItemStack destination, ItemStack origin) {
        return !destination.isEmpty() && ItemStack.isSameItemSameComponents(destination, origin)
                && destination.isStackable() && destination.getCount() < destination.getMaxStackSize();
    }

    /**
     * Minecraft also checks the offhand right after the selected slot.
     */
    public int getSlotWithRemainingSpace(ItemStack stack) {
        if (hasRemainingSpaceForItem(getSelected(), stack)) {
            return selected;
        }
        for (int i = 0; i < items.size(); i++) {
            if (hasRemainingSpaceForItem(items.get(i), stack)) {
                return i;
            }
        }
        return -1;
    }

    public int getFreeSlot() {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isEmpty()) {
                return i;
            }
        }
        return -1;
    }

    /** Moves as much of the stack as fits into the slot and returns the count left over. */
    private int addResource(int slot, ItemStack stack) {
        ItemStack current = items.get(slot);
        int space = (current.isEmpty() ? stack.getMaxStackSize() : current.getMaxStackSize()) - current.getCount();
        int moved = Math.min(stack.getCount(), space);
        if (moved <= 0) {
            return stack.getCount();
        }
        if (current.isEmpty()) {
            items.set(slot, stack.copyWithCount(moved));
        } else {
            current.grow(moved);
        }
        return stack.getCount() - moved;
    }

    /** Shrinks the stack by what was added; true when the last attempt added something. */
    public boolean add(ItemStack stack) {
        if (stack.isEmpty()) {
            return false;
        }
        int before;
        do {
            before = stack.getCount();
            int slot = getSlotWithRemainingSpace(stack);
            // When no slot has room, Minecraft empties a creative player's stack here and reports
            // it added.
            if (slot == -1) {
                slot = getFreeSlot();
            }
            stack.setCount(slot == -1 ? before : addResource(slot, stack));
        } while (!stack.isEmpty() && stack.getCount() < before);
        return stack.getCount() < before;
    }

    public void placeItemBackInInventory(ItemStack stack) {
        while (!stack.isEmpty()) {
            int slot = getSlotWithRemainingSpace(stack);
            if (slot == -1) {
                slot = getFreeSlot();
            }
            if (slot == -1) {
                player.drop(stack, false);
                break;
            }
            ItemStack part = stack.split(stack.getMaxStackSize() - items.get(slot).getCount());
            // Minecraft also sends each changed slot to a server player's client.
            addResource(slot, part);
        }
    }

    @Override
    public int getContainerSize() {
        return items.size();
    }

    @Override
    public boolean isEmpty() {
        return items.stream().allMatch(ItemStack::isEmpty);
    }

    @Override
    public ItemStack getItem(int slot) {
        return slot >= 0 && slot < items.size() ? items.get(slot) : ItemStack.EMPTY;
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        ItemStack stack = getItem(slot);
        return stack.isEmpty() || amount <= 0 ? ItemStack.EMPTY : stack.split(amount);
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        ItemStack stack = items.get(slot);
        items.set(slot, ItemStack.EMPTY);
        return stack;
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        items.set(slot, stack);
    }

    /**
     * Empty here, while Minecraft increments a change counter on the inventory.
     */
    @Override
    public void setChanged() {
    }

    @Override
    public boolean stillValid(Player player) {
        return player.isAlive();
    }

    @Override
    public void clearContent() {
        for (int i = 0; i < items.size(); i++) {
            items.set(i, ItemStack.EMPTY);
        }
    }
}
