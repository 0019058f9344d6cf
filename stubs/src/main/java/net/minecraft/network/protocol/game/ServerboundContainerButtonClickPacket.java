// Stand-in for Minecraft 1.21.1 (a menu button click sent by the client): written from the client's calls.
package net.minecraft.network.protocol.game;

public record ServerboundContainerButtonClickPacket(int containerId, int buttonId) {
}
