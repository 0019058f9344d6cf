/*
 * Declares integer button identifiers and four boolean-returning operations that a merchant
 * implementation exposes: setting a roll target by raw id, opening the active roller, and removing
 * or inserting drawer villagers.
 */
package dev.marc.easyvillagerslibrary.merchant;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public interface LibraryMerchantControl {
    int ROLL_TARGET_BUTTON_OFFSET = 10000;
    int OPEN_ACTIVE_ROLLER_BUTTON = 9000;
    int REMOVE_VILLAGER_BUTTON_OFFSET = 30000;
    int INSERT_DRAWER_VILLAGER_BUTTON = 29999;

    boolean easyVillagersLibrary$setRollTargetByRawId(int rawId);

    boolean easyVillagersLibrary$openActiveRoller(Player player);

    boolean easyVillagersLibrary$removeDrawerVillager(Player player, int index);

    boolean easyVillagersLibrary$insertDrawerVillager(Player player, ItemStack stack);
}
