// Stand-in for Minecraft 1.21.1 (client-side menu clicks sent to the server): written from the mod's calls.
package net.minecraft.client.multiplayer;

import net.minecraft.network.protocol.game.ServerboundContainerButtonClickPacket;
import net.minecraft.network.protocol.game.ServerboundContainerClickPacket;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ClickType;

public class MultiPlayerGameMode {
    private final ClientPacketListener connection;

    public MultiPlayerGameMode(ClientPacketListener connection) {
        this.connection = connection;
    }

    public void handleInventoryButtonClick(int containerId, int buttonId) {
        connection.send(new ServerboundContainerButtonClickPacket(containerId, buttonId));
    }

    /** Applies the click to the client's menu at once (as the game predicts it), then sends it. */
    public void handleInventoryMouseClick(int containerId, int slotId, int mouseButton, ClickType clickType,
            Player player) {
        if (player.containerMenu.containerId == containerId) {
            player.containerMenu.clicked(slotId, mouseButton, clickType, player);
            connection.send(new ServerboundContainerClickPacket(containerId, slotId, mouseButton, clickType));
        }
    }
}
