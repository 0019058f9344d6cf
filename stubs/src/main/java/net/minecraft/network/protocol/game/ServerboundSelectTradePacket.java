// Stand-in for Minecraft 1.21.1 (the client picked a trade on the merchant screen): written from the mod's calls.
package net.minecraft.network.protocol.game;

public record ServerboundSelectTradePacket(int item) {
    public int getItem() {
        return item;
    }
}
