/*
 * Rerolls a fresh Librarian's trades on the server until one yields a chosen tradeable
 * enchantment, either in a Library market panel or at a Trader block touching a Library. A request
 * checks the open merchant menu and villager, returns payment items, and builds a Roll that
 * rerolls a detached copy of the villager. Searches that outlast their first time slice stay in a
 * per-player map and continue on each server tick within a shared time budget. On a match the
 * copy's offers replace the villager's; on a match or at the attempt cap the villager is saved and
 * its offers are synced to the client.
 */
package dev.marc.easyvillagerslibrary.merchant;

import de.maxhenkel.easyvillagers.blocks.tileentity.TraderTileentityBase;
import de.maxhenkel.easyvillagers.entity.EasyVillagerEntity;

import dev.marc.easyvillagerslibrary.blockentity.EnchantmentLibraryBlockEntity;
import dev.marc.easyvillagerslibrary.menu.LibraryMarketMenu;
import dev.marc.easyvillagerslibrary.mixin.LibraryMerchantMenuMixin;
import dev.marc.easyvillagerslibrary.network.TraderRollRequestPayload;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.EnchantmentTags;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.inventory.MerchantMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

@EventBusSubscriber(modid = "easy_villagers_enchantment_library")
public final class TraderRollControl {
    private TraderRollControl() {
    }

    /**
     * At most one search per player; a new search request replaces the stored one, and a single
     * roll removes it.
     */
    private static final Map<UUID, Roll> ACTIVE = new HashMap<>();
    /**
     * After this many rerolls a search ends without changing the villager's offers.
     */
    private static final int MAX_ROLLS = 100_000;

    /**
     * Checks all six neighbouring blocks; a trader with no level never counts as touching a
     * Library.
     */
    public static boolean hasAdjacentLibrary(BlockEntity trader) {
        if (trader.getLevel() == null) return false;
        for (Direction direction : Direction.values()) {
            if (trader.getLevel().getBlockEntity(trader.getBlockPos().relative(direction)) instanceof EnchantmentLibraryBlockEntity)
                return true;
        }
        return false;
    }

    public static void request(ServerPlayer player, TraderRollRequestPayload payload) {
        requestInternal(player, payload, false);
    }

    /**
     * Raw id -1 and an empty query are placeholders; single mode never builds a target set.
     */
    public static void requestOnce(ServerPlayer player, int containerId) {
        requestInternal(player, new TraderRollRequestPayload(containerId, -1, ""), true);
    }

    private static void requestInternal(ServerPlayer player, TraderRollRequestPayload payload, boolean single) {
        // Requests for a stale container id, a non-merchant menu or a menu the player can no
        // longer use are dropped without a message.
        if (player.containerMenu.containerId != payload.containerId() || !(player.containerMenu instanceof MerchantMenu menu) || !menu.stillValid(player))
            return;
        EasyVillagerEntity villager;
        TraderTileentityBase trader = null;
        // The panel supplies its roller villager; otherwise the merchant must be an
        // EasyVillagerEntity whose block below is a Trader holding that same entity and touching a
        // Library.
        if (menu instanceof LibraryMarketMenu libraryMenu) {
            villager = libraryMenu.rollerVillager();
            if (villager == null || !libraryMenu.panelAvailable()) {
                message(player, "Open the Library Trader and insert a villager.");
                return;
            }
        } else {
            if (!(menu instanceof LibraryMerchantMenuMixin access) || !(access.easyVillagersLibrary$getMerchant() instanceof EasyVillagerEntity realVillager))
                return;
            villager = realVillager;
            BlockEntity entity = player.level().getBlockEntity(villager.blockPosition().below());
            if (!(entity instanceof TraderTileentityBase realTrader) || realTrader.getVillagerEntity() != villager || !hasAdjacentLibrary(realTrader)) {
                message(player, "A Library must touch this Trader.");
                return;
            }
            trader = realTrader;
        }
        // Zero XP is the only test for "untraded"; babies and any non-Librarian profession are
        // refused.
        if (villager.isBaby() || villager.getVillagerXp() != 0 || villager.getVillagerData().getProfession() != VillagerProfession.LIBRARIAN) {
            message(player, "Only a fresh, untraded Librarian can be rolled.");
            return;
        }
        // A single roll cancels this player's running search, rerolls once and commits the result
        // whatever it contains.
        if (single) {
            ACTIVE.remove(player.getUUID());
            returnPayments(player, menu);
            new Roll(player, menu, villager, trader, Set.of(), false).once();
            return;
        }
        Registry<Enchantment> registry = player.level().registryAccess().registryOrThrow(Registries.ENCHANTMENT);
        Set<Enchantment> targets = new HashSet<>();
        // A non-negative raw id selects exact mode, which is also passed as the Roll's max-level
        // flag, so only max-level books then count.
        boolean exact = payload.rawEnchantmentId() >= 0;
        // Example: query " Fire_Aspect" becomes "fire aspect" and is matched as a substring of the
        // id with underscores replaced, "minecraft:fire aspect".
        String needle = payload.query().trim().toLowerCase(Locale.ROOT).replace('_', ' ');
        for (Holder.Reference<Enchantment> holder : registry.holders().toList()) {
            // Enchantments outside the tradeable tag are never targets, even in exact mode.
            if (!holder.is(EnchantmentTags.TRADEABLE)) continue;
            String id = holder.key().location().toString().replace('_', ' ');
            // Exact mode compares the registry's raw id; search mode needs a non-empty needle.
            if (exact ? registry.getId(holder.value()) == payload.rawEnchantmentId() : !needle.isEmpty() && id.contains(needle))
                targets.add(holder.value());
        }
        if (targets.isEmpty()) {
            message(player, "No tradeable enchantment matches. Choose a search result.");
            return;
        }
        returnPayments(player, menu);
        Roll roll = new Roll(player, menu, villager, trader, targets, exact);
        ACTIVE.put(player.getUUID(), roll);
        // The first step gets 12 ms; if it already finishes, the entry is removed at once,
        // otherwise ticks continue it.
        if (roll.step(12_000_000L)) ACTIVE.remove(player.getUUID());
    }

    /**
     * The panel handles its own payments; otherwise both payment slots are emptied and their
     * stacks go back to the player's inventory.
     */
    private static void returnPayments(ServerPlayer player, MerchantMenu menu) {
        if (menu instanceof LibraryMarketMenu libraryMenu) {
            libraryMenu.startTraderRoll();
            return;
        }
        for (int slot = 0; slot < 2; slot++) {
            ItemStack payment = menu.slots.get(slot).getItem();
            menu.slots.get(slot).set(ItemStack.EMPTY);
            player.getInventory().placeItemBackInInventory(payment);
        }
    }

    @SubscribeEvent
    public static void tick(ServerTickEvent.Post event) {
        // Active rolls share a fixed time budget per server tick.
        Iterator<Roll> iterator = ACTIVE.values().iterator();
        // All searches share 8 ms per tick; once the deadline passes, searches later in map order
        // wait for the next tick. Each step gets the remaining time, at least 1 ns, so it still
        // checks validity.
        long deadline = System.nanoTime() + 8_000_000L;
        while (iterator.hasNext() && System.nanoTime() < deadline) {
            if (iterator.next().step(Math.max(1L, deadline - System.nanoTime()))) iterator.remove();
        }
    }

    private static void message(ServerPlayer player, String text) {
        player.displayClientMessage(Component.literal(text), true);
    }

    /**
     * Holds one search's state; rerolling happens on a copy, so the real villager is untouched
     * until commit.
     */
    private static final class Roll {
        private final ServerPlayer player;
        private final MerchantMenu menu;
        private final EasyVillagerEntity villager;
        private final EasyVillagerEntity candidate;
        private final TraderTileentityBase trader;
        private final Set<Enchantment> targets;
        private final boolean highest;
        /**
         * Counts rerolls performed; zero means the copy still has the villager's original offers.
         */
        private int attempts;

        private Roll(ServerPlayer player, MerchantMenu menu, EasyVillagerEntity villager, TraderTileentityBase trader, Set<Enchantment> targets, boolean highest) {
            this.player = player;
            this.menu = menu;
            this.villager = villager;
            this.trader = trader;
            this.targets = targets;
            this.highest = highest;
            // The copy is loaded from the villager's saved data, so it starts with the same
            // profession, level and offers.
            this.candidate = new EasyVillagerEntity(EntityType.VILLAGER, villager.level());
            CompoundTag saved = new CompoundTag();
            villager.addAdditionalSaveData(saved);
            this.candidate.readAdditionalSaveData(saved);
        }

        private void rerollCandidate() {
            // Each reroll clears the copy's offers, asks it to recalculate them and counts one
            // attempt.
            candidate.setOffers(null);
            candidate.recalculateOffers();
            attempts++;
        }

        private void commitCandidate() {
            // Moves the copy's offers to the real villager, then applies this player's prices to
            // them.
            villager.setOffers(candidate.getOffers());
            EnchantmentLibraryBlockEntity.applyPlayerPrices(villager, player);
        }

        /**
         * The trader field is null only for panel menus, so the else branch runs only in Trader
         * mode.
         */
        private void saveVillager() {
            if (menu instanceof LibraryMarketMenu panel) panel.saveRoller();
            else {
                trader.saveVillagerEntity();
                trader.setChanged();
            }
        }

        /**
         * Updates the menu's offers, selection and slots, then sends the offer list with the
         * villager's level and XP to the client.
         */
        private void syncNativeOffers(int selected) {
            menu.setOffers(villager.getOffers());
            menu.setSelectionHint(selected);
            menu.slotsChanged(player.getInventory());
            player.sendMerchantOffers(menu.containerId, villager.getOffers(), villager.getVillagerData().getLevel(), villager.getVillagerXp(), true, true);
        }

        private void once() {
            rerollCandidate();
            commitCandidate();
            saveVillager();
            if (menu instanceof LibraryMarketMenu panel) panel.finishSingleRoll();
            else syncNativeOffers(0);
            menu.broadcastChanges();
            message(player, "Rolled once.");
        }

        /**
         * Returns the first offer index whose result carries a target enchantment, or -1. Example:
         * with Sharpness as target in max-level mode, a Sharpness IV book is skipped and a
         * Sharpness V book returns its index.
         */
        private int match() {
            for (int index = 0; index < candidate.getOffers().size(); index++) {
                for (var entry : EnchantmentHelper.getEnchantmentsForCrafting(candidate.getOffers().get(index).getResult()).entrySet()) {
                    if (!targets.contains(entry.getKey().value())) continue;
                    if (!highest || entry.getIntValue() == entry.getKey().value().getMaxLevel()) return index;
                }
            }
            return -1;
        }

        /**
         * Returns true when the search is over, either stopped, matched or capped, so the caller
         * removes it.
         */
        private boolean step(long budget) {
            boolean sourceValid = menu instanceof LibraryMarketMenu panel
                    ? panel.panelAvailable() && panel.rollerVillager() == villager
                    : trader != null && !trader.isRemoved() && trader.getVillagerEntity() == villager && hasAdjacentLibrary(trader);
            // Stops without committing if the player left or switched menus, the villager gained
            // XP, or the panel or Trader no longer holds this villager.
            if (player.hasDisconnected() || player.containerMenu != menu || villager.getVillagerXp() != 0 || !sourceValid || !menu.stillValid(player)) {
                if (player.containerMenu == menu && menu instanceof LibraryMarketMenu panel && panel.panelAvailable())
                    panel.updateTraderRoll(attempts, true, -1, "Rolling stopped: the villager or Trader changed.");
                return true;
            }
            long deadline = System.nanoTime() + budget;
            // Matching is skipped before the first reroll so the villager's existing offers are
            // never accepted; at least one reroll always happens.
            int found = attempts == 0 ? -1 : match();
            while (found < 0 && attempts < MAX_ROLLS && System.nanoTime() < deadline) {
                rerollCandidate();
                found = match();
            }
            // The budget ran out with no match and the cap not reached: report progress and
            // continue on a later tick.
            if (found < 0 && attempts < MAX_ROLLS) {
                String status = "Rolling... " + attempts + " attempts";
                if (menu instanceof LibraryMarketMenu panel) panel.updateTraderRoll(attempts, false, -1, status);
                else message(player, status);
                return false;
            }
            // At the cap the offers stay as they were, but the villager is still saved and synced,
            // with selection 0.
            if (found >= 0) commitCandidate();
            saveVillager();
            String status = found >= 0 ? "Book found after " + attempts + " rolls." : "No matching trade after " + MAX_ROLLS + " rolls. Villager preserved.";
            if (menu instanceof LibraryMarketMenu panel) panel.updateTraderRoll(attempts, true, found, status);
            else syncNativeOffers(found >= 0 ? found : 0);
            menu.broadcastChanges();
            message(player, status);
            return true;
        }
    }
}
