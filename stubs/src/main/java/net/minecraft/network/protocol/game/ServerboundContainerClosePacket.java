// Stand-in for Minecraft 1.21.1 (the client closed its menu): written from the client's calls.
package net.minecraft.network.protocol.game;

public record ServerboundContainerClosePacket(int containerId) {
}
