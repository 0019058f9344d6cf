/*
 * Carries a snapshot of the merchant view from server to client. It holds the container id, a list
 * of villager stacks, one villager index per offer, the roll target, the villager currently
 * rolling, a count of pending roll villagers and that villager's offer previews. The encoder
 * writes the fields in a fixed order and puts a VarInt length before each list. The decoder reads
 * them back in the same order, so the two lambdas must always change together. The handler ignores
 * anything that is not clientbound and passes the decoded fields to
 * LibraryMerchantViewState.update on the main thread.
 */
package dev.marc.easyvillagerslibrary.network;

import dev.marc.easyvillagerslibrary.client.LibraryMerchantViewState;
import dev.marc.easyvillagerslibrary.merchant.LibraryRollOfferPreview;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record LibraryMerchantViewPayload(
	int containerId,
	List<ItemStack> villagers,
	List<Integer> offerVillagerIndices,
	ItemStack rollTarget,
	ItemStack activeRollVillager,
	int pendingRollVillagerCount,
	List<LibraryRollOfferPreview> activeRollOffers
) implements CustomPacketPayload {
	/**
	 * Channel id that pairs this payload with its codec and handler; both sides must register the
	 * same namespace and path.
	 */
	public static final Type<LibraryMerchantViewPayload> TYPE =
		new Type<>(ResourceLocation.fromNamespaceAndPath("easy_villagers_enchantment_library", "merchant_view"));
	public static final StreamCodec<RegistryFriendlyByteBuf, LibraryMerchantViewPayload> STREAM_CODEC =
		StreamCodec.of(
			(buffer, payload) -> {
				buffer.writeVarInt(payload.containerId);
				// The decoder uses this length prefix as its loop bound; an empty list writes just
				// 0 and no entries.
				buffer.writeVarInt(payload.villagers.size());
				for (ItemStack villager : payload.villagers) {
					// The OPTIONAL codec also accepts empty stacks, so an empty slot in the list
					// survives the round trip instead of failing to encode.
					ItemStack.OPTIONAL_STREAM_CODEC.encode(buffer, villager);
				}
				// The index list has its own length, so it need not match the villager count; each
				// value is written as a plain VarInt.
				buffer.writeVarInt(payload.offerVillagerIndices.size());
				for (int index : payload.offerVillagerIndices) {
					buffer.writeVarInt(index);
				}
				ItemStack.OPTIONAL_STREAM_CODEC.encode(buffer, payload.rollTarget);
				ItemStack.OPTIONAL_STREAM_CODEC.encode(buffer, payload.activeRollVillager);
				buffer.writeVarInt(payload.pendingRollVillagerCount);
				// Each preview goes out as exactly three stacks (costA, costB, result) with no
				// per-offer marker, so the decoder must read three stacks per counted entry.
				buffer.writeVarInt(payload.activeRollOffers.size());
				for (LibraryRollOfferPreview offer : payload.activeRollOffers) {
					ItemStack.OPTIONAL_STREAM_CODEC.encode(buffer, offer.costA());
					ItemStack.OPTIONAL_STREAM_CODEC.encode(buffer, offer.costB());
					ItemStack.OPTIONAL_STREAM_CODEC.encode(buffer, offer.result());
				}
			},
			buffer -> {
				int containerId = buffer.readVarInt();
				int villagerCount = buffer.readVarInt();
				// The list is presized from the count on the wire; the loop then decodes exactly
				// that many stacks.
				List<ItemStack> villagers = new ArrayList<>(villagerCount);
				for (int index = 0; index < villagerCount; index++) {
					villagers.add(ItemStack.OPTIONAL_STREAM_CODEC.decode(buffer));
				}
				int offerCount = buffer.readVarInt();
				List<Integer> sources = new ArrayList<>(offerCount);
				for (int index = 0; index < offerCount; index++) {
					sources.add(buffer.readVarInt());
				}
				ItemStack rollTarget = ItemStack.OPTIONAL_STREAM_CODEC.decode(buffer);
				ItemStack activeRollVillager = ItemStack.OPTIONAL_STREAM_CODEC.decode(buffer);
				int pendingRollVillagerCount = buffer.readVarInt();
				int activeOfferCount = buffer.readVarInt();
				List<LibraryRollOfferPreview> activeOffers = new ArrayList<>(activeOfferCount);
				for (int index = 0; index < activeOfferCount; index++) {
					// Java evaluates constructor arguments left to right, so the three decodes
					// bind to costA, costB and result in the order they were written.
					activeOffers.add(new LibraryRollOfferPreview(
						ItemStack.OPTIONAL_STREAM_CODEC.decode(buffer),
						ItemStack.OPTIONAL_STREAM_CODEC.decode(buffer),
						ItemStack.OPTIONAL_STREAM_CODEC.decode(buffer)
					));
				}
				return new LibraryMerchantViewPayload(
					containerId,
					villagers,
					sources,
					rollTarget,
					activeRollVillager,
					pendingRollVillagerCount,
					activeOffers
				);
			}
		);

	@Override
	public Type<LibraryMerchantViewPayload> type() {
		return TYPE;
	}

	public static void handle(LibraryMerchantViewPayload payload, IPayloadContext context) {
		// Only clientbound copies are acted on; a copy arriving in the other direction is dropped
		// before any state changes.
		if (context.flow() != PacketFlow.CLIENTBOUND) {
			return;
		}
		// The update is queued to the main thread rather than run on the network thread that
		// decoded the packet.
		context.enqueueWork(() -> LibraryMerchantViewState.update(
			payload.containerId,
			payload.villagers,
			payload.offerVillagerIndices,
			payload.rollTarget,
			payload.activeRollVillager,
			payload.pendingRollVillagerCount,
			payload.activeRollOffers
		));
	}
}
