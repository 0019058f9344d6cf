// Stand-in for Minecraft 1.21.1 (a slot click sent by the client; the game's packet also carries the changed slots): written from the client's calls.
package net.minecraft.network.protocol.game;

import net.minecraft.world.inventory.ClickType;

public record ServerboundContainerClickPacket(int containerId, int slotNum, int buttonNum, ClickType clickType) {
}
