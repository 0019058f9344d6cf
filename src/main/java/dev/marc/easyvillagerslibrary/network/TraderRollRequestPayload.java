/*
 * Sent by the client to start a roll for the trader in a container. It names the target
 * enchantment by a raw id and carries a text query. The handler runs on the main thread and passes
 * the whole payload with the sender to TraderRollControl.request. It does this only when the
 * sender is a ServerPlayer.
 */
package dev.marc.easyvillagerslibrary.network;

import dev.marc.easyvillagerslibrary.merchant.TraderRollControl;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * rawEnchantmentId is sent as a bare VarInt; turning it back into an enchantment is left to the
 * receiver.
 */
public record TraderRollRequestPayload(int containerId, int rawEnchantmentId, String query) implements CustomPacketPayload {
	public static final Type<TraderRollRequestPayload> TYPE =
			new Type<>(ResourceLocation.fromNamespaceAndPath("easy_villagers_enchantment_library", "trader_roll_request"));
	public static final StreamCodec<RegistryFriendlyByteBuf, TraderRollRequestPayload> STREAM_CODEC = StreamCodec.of(
			(buffer, payload) -> {
				buffer.writeVarInt(payload.containerId);
				buffer.writeVarInt(payload.rawEnchantmentId);
				// The query is limited to 80 characters both ways: a longer string fails to
				// encode, and readUtf(80) rejects one on decode.
				buffer.writeUtf(payload.query, 80);
			},
			buffer -> new TraderRollRequestPayload(buffer.readVarInt(), buffer.readVarInt(), buffer.readUtf(80)));

	@Override
	public Type<TraderRollRequestPayload> type() {
		return TYPE;
	}

	public static void handle(TraderRollRequestPayload payload, IPayloadContext context) {
		context.enqueueWork(() -> {
			// The pattern match also binds the ServerPlayer that request needs, so a client-side
			// arrival does nothing.
			if (context.player() instanceof ServerPlayer player) {
				TraderRollControl.request(player, payload);
			}
		});
	}
}
