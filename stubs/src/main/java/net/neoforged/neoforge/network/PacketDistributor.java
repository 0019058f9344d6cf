// Stand-in for NeoForge 21.1 (sends payloads through the in-process connection): written from the mod's calls.
package net.neoforged.neoforge.network;

import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import standin.Connection;

public final class PacketDistributor {
    private PacketDistributor() {
    }

    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        Connection.sendPayload(PacketFlow.SERVERBOUND, payload);
        for (CustomPacketPayload p : payloads) {
            Connection.sendPayload(PacketFlow.SERVERBOUND, p);
        }
    }

    /**
     * Ignores player: payloads join the one client queue, where NeoForge sends to that player
     * only.
     */
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        Connection.sendPayload(PacketFlow.CLIENTBOUND, payload);
        for (CustomPacketPayload p : payloads) {
            Connection.sendPayload(PacketFlow.CLIENTBOUND, p);
        }
    }
}
