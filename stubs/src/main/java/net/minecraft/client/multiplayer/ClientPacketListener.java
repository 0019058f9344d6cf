// Stand-in for Minecraft 1.21.1 (the client end of the connection): written from the mod's calls.
package net.minecraft.client.multiplayer;

import java.util.function.Consumer;

public class ClientPacketListener {
    private final Consumer<Object> toServer;

    /** Stand-in: toServer carries each game packet the client sends to the server side. */
    public ClientPacketListener(Consumer<Object> toServer) {
        this.toServer = toServer;
    }

    /** The game takes a Packet; game packets here are plain objects. */
    public void send(Object packet) {
        toServer.accept(packet);
    }
}
