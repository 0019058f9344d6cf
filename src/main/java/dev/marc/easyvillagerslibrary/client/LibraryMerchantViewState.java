/*
 * Client-side cache of library merchant data, keyed by container id. update stores a copied
 * snapshot and get returns it, or null if that id was never updated.
 */
package dev.marc.easyvillagerslibrary.client;

import dev.marc.easyvillagerslibrary.merchant.LibraryRollOfferPreview;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.item.ItemStack;

public final class LibraryMerchantViewState {
    public record State(List<ItemStack> villagers, List<Integer> offerVillagerIndices, ItemStack rollTarget, ItemStack activeRollVillager, int pendingRollVillagerCount, List<LibraryRollOfferPreview> activeRollOffers) {
        /**
         * Maps an offer row to the villager index it came from, or -1 when the row is out of
         * range.
         */
        public int sourceForOffer(final int offerIndex) {
            return offerIndex >= 0 && offerIndex < offerVillagerIndices.size() ? offerVillagerIndices.get(offerIndex) : -1;
        }
    }

    /**
     * A concurrent map, so reads and writes from different threads need no extra locking.
     */
    private static final Map<Integer, State> STATES = new ConcurrentHashMap<>();

    private LibraryMerchantViewState() {}

    public static void update(final int containerId, final List<ItemStack> villagers, final List<Integer> offerVillagerIndices, final ItemStack rollTarget, final ItemStack activeRollVillager, final int pendingRollVillagerCount, final List<LibraryRollOfferPreview> activeRollOffers) {
        // Stacks are copied and the lists are copied with List.copyOf, so later changes to the
        // caller's stacks or lists don't alter the stored state.
        STATES.put(containerId, new State(
                        villagers.stream().map(ItemStack::copy).toList(),
                        List.copyOf(offerVillagerIndices),
                        rollTarget.copy(),
                        activeRollVillager.copy(),
                        pendingRollVillagerCount,
                        List.copyOf(activeRollOffers)));
    }

    public static State get(final int containerId) {
        return STATES.get(containerId);
    }
}
