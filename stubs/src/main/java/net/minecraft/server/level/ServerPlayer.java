// Stand-in for Minecraft 1.21.1 (the server's player): written from the mod's calls.
package net.minecraft.server.level;

import java.util.OptionalInt;
import net.minecraft.network.chat.Component;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.trading.MerchantOffers;
import standin.Game;

public class ServerPlayer extends Player {
    private int containerCounter;
    private boolean disconnected;

    public ServerPlayer(ServerLevel level) {
        super(level);
    }

    @Override
    public OptionalInt openMenu(MenuProvider provider) {
        if (containerMenu != inventoryMenu) {
            closeContainer();
        }
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, getInventory(), this);
        if (menu == null) {
            return OptionalInt.empty();
        }
        Game.sendOpenScreen(menu, provider.getDisplayName());
        containerMenu = menu;
        return OptionalInt.of(containerCounter);
    }

    /** Closed by the server: the client is told to close its screen. */
    @Override
    public void closeContainer() {
        Game.sendCloseScreen();
        doCloseContainer();
    }

    @Override
    public void displayClientMessage(Component message, boolean actionBar) {
        Game.sendMessage(message, actionBar);
    }

    @Override
    public void sendMerchantOffers(int containerId, MerchantOffers offers, int villagerLevel, int villagerXp, boolean showProgress, boolean canRestock) {
        // Only the container id and offers reach the client here. The villager level, experience
        // and both flags are dropped, though the game's packet carries them.
        Game.sendMerchantOffers(containerId, offers);
    }

    public void doCloseContainer() {
        containerMenu.removed(this);
        containerMenu = inventoryMenu;
    }

    public boolean hasDisconnected() {
        return disconnected;
    }

    public void disconnect() {
        disconnected = true;
    }
}
