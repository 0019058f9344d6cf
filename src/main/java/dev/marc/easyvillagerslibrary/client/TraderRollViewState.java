/*
 * Remembers which open client menu has the trader roll view enabled. enable records the player's
 * current menu only if its id matches, and isEnabled asks again for that same menu object.
 */
package dev.marc.easyvillagerslibrary.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;

public final class TraderRollViewState {
    /**
     * Holding the menu object instead of its id means a later menu that reuses the id doesn't
     * count as enabled.
     */
    private static AbstractContainerMenu enabledMenu;

    private TraderRollViewState() {}

    public static void enable(final int containerId) {
        final LocalPlayer player = Minecraft.getInstance().player;
        // An id that doesn't match the open menu clears the flag instead of leaving an old menu
        // enabled.
        enabledMenu = player != null && player.containerMenu.containerId == containerId
                ? player.containerMenu
                : null;
    }

    public static boolean isEnabled(final int containerId) {
        final LocalPlayer player = Minecraft.getInstance().player;
        // If nothing is enabled, the identity check fails before enabledMenu is dereferenced, so a
        // null field causes no error.
        return player != null
                && player.containerMenu == enabledMenu
                && enabledMenu.containerId == containerId;
    }
}
