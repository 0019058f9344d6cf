/*
 * Sent by the client to ask for one roll for the trader in a given container. Unlike
 * TraderRollRequestPayload it carries no enchantment id or query, only the container id. The
 * handler passes that id and the sender to TraderRollControl.requestOnce on the main thread. It
 * does this only when the sender is a ServerPlayer.
 */
package dev.marc.easyvillagerslibrary.network;

import dev.marc.easyvillagerslibrary.merchant.TraderRollControl;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record TraderSingleRollRequestPayload(int containerId) implements CustomPacketPayload {
	public static final Type<TraderSingleRollRequestPayload> TYPE =
		new Type<>(ResourceLocation.fromNamespaceAndPath("easy_villagers_enchantment_library", "trader_single_roll_request"));
	public static final StreamCodec<RegistryFriendlyByteBuf, TraderSingleRollRequestPayload> STREAM_CODEC =
		StreamCodec.of(
			(buffer, payload) -> buffer.writeVarInt(payload.containerId),
			buffer -> new TraderSingleRollRequestPayload(buffer.readVarInt())
		);

	@Override
	public Type<TraderSingleRollRequestPayload> type() {
		return TYPE;
	}

	public static void handle(TraderSingleRollRequestPayload payload, IPayloadContext context) {
		context.enqueueWork(() -> {
			// A non-ServerPlayer sender, as on the client side, skips the call entirely.
			if (context.player() instanceof ServerPlayer player) {
				TraderRollControl.requestOnce(player, payload.containerId);
			}
		});
	}
}
