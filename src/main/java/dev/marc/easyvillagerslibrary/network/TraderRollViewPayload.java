/*
 * Server-to-client signal that the roll view should be turned on for one container. The single
 * container id is the whole payload. When it arrives clientbound, the handler passes that id to
 * TraderRollViewState.enable on the main thread.
 */
package dev.marc.easyvillagerslibrary.network;

import dev.marc.easyvillagerslibrary.client.TraderRollViewState;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record TraderRollViewPayload(int containerId) implements CustomPacketPayload {
	public static final Type<TraderRollViewPayload> TYPE =
			new Type<>(ResourceLocation.fromNamespaceAndPath("easy_villagers_enchantment_library", "trader_roll_view"));
	public static final StreamCodec<RegistryFriendlyByteBuf, TraderRollViewPayload> STREAM_CODEC = StreamCodec.of(
			(buffer, payload) -> buffer.writeVarInt(payload.containerId),
			buffer -> new TraderRollViewPayload(buffer.readVarInt()));

	@Override
	public Type<TraderRollViewPayload> type() {
		return TYPE;
	}

	public static void handle(TraderRollViewPayload payload, IPayloadContext context) {
		// Packets flowing in any other direction are ignored, so client state is only touched by
		// server-sent copies.
		if (context.flow() == PacketFlow.CLIENTBOUND) {
			context.enqueueWork(() -> TraderRollViewState.enable(payload.containerId));
		}
	}
}
