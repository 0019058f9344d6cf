/*
 * Sent by the client to drive the trader panel of the library market menu: action picks open,
 * close or select, and value matters only for select. The handler runs on the main thread. It acts
 * only if the player's open menu is a LibraryMarketMenu with the same container id that is still
 * valid. It then calls the method that matches the action.
 */
package dev.marc.easyvillagerslibrary.network;

import dev.marc.easyvillagerslibrary.menu.LibraryMarketMenu;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record LibraryTraderActionPayload(int containerId, int action, int value) implements CustomPacketPayload {
	/**
	 * These action codes travel as VarInts; any other number falls through the if-chain below and
	 * does nothing.
	 */
	public static final int OPEN = 0;
	public static final int CLOSE = 1;
	public static final int SELECT = 2;

	public static final Type<LibraryTraderActionPayload> TYPE =
			new Type<>(ResourceLocation.fromNamespaceAndPath("easy_villagers_enchantment_library", "library_trader_action"));
	public static final StreamCodec<RegistryFriendlyByteBuf, LibraryTraderActionPayload> STREAM_CODEC = StreamCodec.of(
			(buffer, payload) -> {
				buffer.writeVarInt(payload.containerId);
				buffer.writeVarInt(payload.action);
				buffer.writeVarInt(payload.value);
			},
			buffer -> new LibraryTraderActionPayload(buffer.readVarInt(), buffer.readVarInt(), buffer.readVarInt()));

	@Override
	public Type<LibraryTraderActionPayload> type() {
		return TYPE;
	}

	public static void handle(LibraryTraderActionPayload payload, IPayloadContext context) {
		context.enqueueWork(() -> {
			AbstractContainerMenu menu = context.player().containerMenu;
			// Requiring the same container id drops a request aimed at a menu that has since been
			// closed or replaced by another.
			if (!(menu instanceof LibraryMarketMenu marketMenu)
					|| marketMenu.containerId != payload.containerId
					|| !marketMenu.stillValid(context.player())) {
				return;
			}

			if (payload.action == OPEN) {
				marketMenu.openTraderPanel();
			} else if (payload.action == CLOSE) {
				marketMenu.closeTraderPanel();
			} else if (payload.action == SELECT) {
				// value is passed through exactly as sent, as the offer index to select.
				marketMenu.selectTraderOffer(payload.value);
			}
		});
	}
}
