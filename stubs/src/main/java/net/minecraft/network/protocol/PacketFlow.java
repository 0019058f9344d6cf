// Stand-in for Minecraft 1.21.1 (packet direction): written from the mod's calls.
package net.minecraft.network.protocol;

public enum PacketFlow {
    SERVERBOUND, CLIENTBOUND
}
