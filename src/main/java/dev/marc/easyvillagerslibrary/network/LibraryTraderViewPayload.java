/*
 * Server-to-client snapshot of the trader panel in the library market. It carries the villager
 * stack, its merchant offers, the selected offer index, whether a roll is running, an attempt
 * count, a result revision, the matched book and a status string. Fields are written and read by
 * position with no tags, so the encoder and decoder orders must stay aligned. On arrival the whole
 * record goes to the client's open LibraryMarketMenu through applyTraderView, but only when the
 * container ids match.
 */
package dev.marc.easyvillagerslibrary.network;

import dev.marc.easyvillagerslibrary.menu.LibraryMarketMenu;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.MerchantOffers;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record LibraryTraderViewPayload(
	int containerId,
	ItemStack villager,
	MerchantOffers offers,
	int selectedOffer,
	boolean rolling,
	int attempts,
	int resultRevision,
	ItemStack matchedBook,
	String status
) implements CustomPacketPayload {
	public static final Type<LibraryTraderViewPayload> TYPE =
			new Type<>(ResourceLocation.fromNamespaceAndPath("easy_villagers_enchantment_library", "library_trader_view"));
	public static final StreamCodec<RegistryFriendlyByteBuf, LibraryTraderViewPayload> STREAM_CODEC = StreamCodec.of(
			(buffer, payload) -> {
				buffer.writeVarInt(payload.containerId);
				ItemStack.OPTIONAL_STREAM_CODEC.encode(buffer, payload.villager);
				// The offers list is written with MerchantOffers' own stream codec rather than
				// field by field.
				MerchantOffers.STREAM_CODEC.encode(buffer, payload.offers);
				buffer.writeVarInt(payload.selectedOffer);
				buffer.writeBoolean(payload.rolling);
				buffer.writeVarInt(payload.attempts);
				buffer.writeVarInt(payload.resultRevision);
				ItemStack.OPTIONAL_STREAM_CODEC.encode(buffer, payload.matchedBook);
				// The status is capped at 160 characters: writeUtf refuses a longer string when
				// encoding, and readUtf(160) refuses one on decode.
				buffer.writeUtf(payload.status, 160);
			},
			buffer -> new LibraryTraderViewPayload(
				buffer.readVarInt(),
				ItemStack.OPTIONAL_STREAM_CODEC.decode(buffer),
				MerchantOffers.STREAM_CODEC.decode(buffer),
				buffer.readVarInt(),
				buffer.readBoolean(),
				buffer.readVarInt(),
				buffer.readVarInt(),
				ItemStack.OPTIONAL_STREAM_CODEC.decode(buffer),
				buffer.readUtf(160)));

	@Override
	public Type<LibraryTraderViewPayload> type() {
		return TYPE;
	}

	public static void handle(LibraryTraderViewPayload payload, IPayloadContext context) {
		context.enqueueWork(() -> {
			AbstractContainerMenu menu = context.player().containerMenu;
			// The container id check stops a late view meant for an earlier menu from being
			// applied to the one now open.
			if (menu instanceof LibraryMarketMenu marketMenu && marketMenu.containerId == payload.containerId) {
				marketMenu.applyTraderView(payload);
			}
		});
	}
}
