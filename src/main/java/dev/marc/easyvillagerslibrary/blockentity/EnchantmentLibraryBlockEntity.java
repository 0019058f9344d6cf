/*
 * Keeps villager items in an ordered archive on a block and turns them into a paged catalogue with
 * three tabs: max-level enchanted-book offers, the stored villagers themselves, and a roll target.
 * The stored stacks are the persistent form. Live entities are built lazily per stack object and
 * written back through persistVillager, which saves offers without the current player's price
 * adjustments. Each archive edit ends in refreshSummaries, which fills the shared summaries
 * container and records which archive index each visible slot or row came from. A book market
 * merchant gathers the live book offers of all stored villagers into one list and forwards each
 * trade to the villager that owns it. One villager can also be lent to a workstation slot and
 * later returned to its origin index or to the first gap.
 */
package dev.marc.easyvillagerslibrary.blockentity;

import de.maxhenkel.easyvillagers.Main;
import de.maxhenkel.easyvillagers.datacomponents.VillagerData;
import de.maxhenkel.easyvillagers.entity.EasyVillagerEntity;
import de.maxhenkel.easyvillagers.items.ModItems;

import dev.marc.easyvillagerslibrary.menu.EnchantmentLibraryMenu;
import dev.marc.easyvillagerslibrary.menu.LibraryMarketMenu;
import dev.marc.easyvillagerslibrary.merchant.LibraryMerchantControl;
import dev.marc.easyvillagerslibrary.merchant.LibraryRollOfferPreview;
import dev.marc.easyvillagerslibrary.network.LibraryMerchantViewPayload;
import dev.marc.easyvillagerslibrary.registry.LibraryRegistries;

import it.unimi.dsi.fastutil.objects.Object2IntMap;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.OptionalInt;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.EnchantedBookItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.EnchantmentInstance;
import net.minecraft.world.item.trading.Merchant;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Server-side state for one library block. Most queries and edits return early or report false on
 * the client or before a level is attached, because villager entities can only be built on the
 * server.
 */
public final class EnchantmentLibraryBlockEntity extends BlockEntity implements MenuProvider {
    /**
     * Page size of the villager tab and the size of the summaries container, so one page fills
     * every summary slot.
     */
    public static final int SUMMARY_SLOTS = 45;
    /**
     * Rows per page in the book tab, and the number of offers previewed for the roll villager and
     * laid out in the roll workstation.
     */
    public static final int BOOK_TRADE_ROWS = 5;

    /**
     * NBT keys. The villager list and the workstation keys are written by saveAdditional; the roll
     * queue, active roller and roll target keys are read by loadAdditional when present.
     */
    private static final String VILLAGERS_TAG = "StoredVillagers";
    private static final String ROLL_QUEUE_TAG = "PendingRollVillagers";
    private static final String ACTIVE_ROLLER_TAG = "ActiveRollVillager";
    private static final String ROLL_TARGET_TAG = "RollTarget";
    private static final int ROLL_INTERVAL_TICKS = 10;

    /**
     * Archive order defines each villager's number, shown as index plus one. Empty stacks are gaps
     * that keep later villagers at their index, and setArchiveItem trims gaps from the end.
     */
    private final List<ItemStack> villagers = new ArrayList<>();
    /**
     * Keyed by stack object rather than by item equality, so two villagers with identical data
     * still get separate entities. Any path that swaps a stack object out of the archive has to
     * remove its entry here, or the old entity stays cached.
     */
    private final Map<ItemStack, EasyVillagerEntity> storedEntities = new IdentityHashMap<>();
    /**
     * First-in queue of villagers waiting to become the active roll villager; onLoad folds any
     * leftover entries back into the archive.
     */
    private final List<ItemStack> pendingRollVillagers = new ArrayList<>();
    private ItemStack activeRollVillager = ItemStack.EMPTY;
    /**
     * Maps each packed villager-tab slot to its archive index. Gaps are skipped, so slot and index
     * differ once a gap precedes a villager. The list is rebuilt by refreshVillagerSummaries.
     */
    private final List<Integer> visibleVillagerIndices = new ArrayList<>();
    /**
     * For each row shown in the book tab, the archive index of the villager offering that book.
     */
    private final List<Integer> visibleBookVillagerIndices = new ArrayList<>();
    private final SimpleContainer summaries = new SimpleContainer(SUMMARY_SLOTS);
    private final SimpleContainer rollTargetPreview = new SimpleContainer(1);
    /**
     * One slot for the roll villager, then three slots (cost A, cost B, result) for each of the
     * five offer rows: 1 + 5 * 3 = 16 slots.
     */
    private final SimpleContainer rollWorkstation = new SimpleContainer(1 + BOOK_TRADE_ROWS * 3);
    private ItemStack rollTarget = ItemStack.EMPTY;
    /**
     * Reset to 0 whenever the roll target is set or cleared.
     */
    private int rollCursor;
    private int rollTimer;
    /**
     * Game time of the next library-wide restock. Zero means not scheduled yet; the first restock
     * check only schedules it.
     */
    private long nextLibraryRestock;
    private CatalogueView catalogueView = CatalogueView.BOOKS;
    private int summaryPage;
    /**
     * Never below 1, so the page clamps in changeSummaryPage and refreshSummaries always have a
     * valid last page.
     */
    private int summaryPages = 1;
    /**
     * The stack and entity of the native trade opened by openVillagerTrade. tickServer copies the
     * entity into this stack every tick until the trade ends.
     */
    private ItemStack activeTradingStack = ItemStack.EMPTY;
    private EasyVillagerEntity activeTrader;
    /**
     * At most one book market per library. openBookMarket refuses a second player while this is
     * set, and the merchant clears it itself when its player closes.
     */
    private LibraryBookMerchant activeBookMerchant;
    /**
     * Incremented only through archiveChanged, so a caller can compare revisions to detect edits
     * made with setArchiveItem.
     */
    private int archiveRevision;

    private static final String WORKSTATION_TAG = "TraderWorkstationVillager";
    /**
     * A villager lent out of the archive, or set directly. workstationOrigin is its former archive
     * index, or -1 when it did not come from the archive.
     */
    private ItemStack workstationVillager = ItemStack.EMPTY;
    private EasyVillagerEntity workstationEntity;
    private int workstationOrigin = -1;
    /**
     * Cleared by the auto-roll merchant when its player is set to null, if it is still the
     * registered one.
     */
    private LibraryAutoRollMerchant activeAutoRollMerchant;

    public EnchantmentLibraryBlockEntity(BlockPos pos, BlockState state) {
        super(LibraryRegistries.ENCHANTMENT_LIBRARY_BLOCK_ENTITY.get(), pos, state);
    }

    /**
     * Counts only non-empty entries, while archiveSize includes gaps. For example, [A, gap, B]
     * gives 2 here and 3 there.
     */
    public int villagerCount() {
        return (int) villagers.stream().filter(stack -> !stack.isEmpty()).count();
    }

    public int archiveSize() {
        return villagers.size();
    }

    public int archiveRevision() {
        return archiveRevision;
    }

    /**
     * Returns EMPTY for an out-of-range index as well as for a gap, so callers cannot tell the two
     * apart.
     */
    public ItemStack archiveItem(int index) {
        return index < 0 || index >= villagers.size() ? ItemStack.EMPTY : villagers.get(index);
    }

    /**
     * Builds the entity for a stored stack on first use and caches it by stack object. It returns
     * null for an empty stack or on the client, and each caller skips that villager when it gets
     * null.
     */
    private EasyVillagerEntity storedVillager(ItemStack stack) {
        if (stack.isEmpty() || level == null || level.isClientSide) {
            return null;
        }
        return storedEntities.computeIfAbsent(stack, key -> VillagerData.createEasyVillager(key, level));
    }

    /**
     * Places a villager, or clears a slot by passing EMPTY. A negative index and clearing past the
     * end are no-ops, and any item other than a villager item is rejected. Growing pads the list
     * with gaps: from size 2, setting index 4 adds three EMPTY entries and then overwrites the
     * last one.
     */
    public void setArchiveItem(int index, ItemStack stack) {
        if (index < 0 || stack.isEmpty() && index >= villagers.size()) {
            return;
        }
        if (!stack.isEmpty() && !stack.is(ModItems.VILLAGER.get())) {
            return;
        }
        while (villagers.size() <= index) {
            villagers.add(ItemStack.EMPTY);
        }
        ItemStack previous = villagers.set(index, stack.isEmpty() ? ItemStack.EMPTY : stack);
        // The cached entity belongs to the replaced stack object; re-setting the same object keeps
        // its entity.
        if (previous != stack) {
            storedEntities.remove(previous);
        }
        if (!stack.isEmpty()) {
            makeLibrarianIfUnemployed(stack);
        }
        // Clearing the last villager also drops any gaps before it. For example, [A, gap, B] with
        // index 2 cleared becomes [A].
        while (!villagers.isEmpty() && villagers.getLast().isEmpty()) {
            villagers.removeLast();
        }
        archiveChanged();
    }

    /** Bumps the archive revision and refreshes the catalogue after an archive edit. */
    public void archiveChanged() {
        archiveRevision++;
        setChanged();
        refreshSummaries();
    }

    /**
     * Returns the player who has this library's book market open, or null when none is open.
     */
    public Player marketPlayer() {
        return activeBookMerchant == null ? null : activeBookMerchant.getTradingPlayer();
    }

    public void refreshOpenMarket() {
        if (activeBookMerchant != null) {
            activeBookMerchant.refreshMarket();
        }
    }

    public ItemStack workstationItem() {
        return workstationVillager;
    }

    /**
     * Creates the workstation entity once per workstation stack and moves it to the block's
     * centre, one block up, on every call.
     */
    public EasyVillagerEntity workstationEntity() {
        if (workstationVillager.isEmpty() || level == null || level.isClientSide) {
            return null;
        }
        if (workstationEntity == null) {
            workstationEntity = VillagerData.createEasyVillager(workstationVillager, level);
        }
        workstationEntity.setPos(worldPosition.getX() + 0.5, worldPosition.getY() + 1, worldPosition.getZ() + 0.5);
        return workstationEntity;
    }

    /**
     * Writes the live entity back into the workstation stack (prices stripped by persistVillager)
     * and marks the block dirty even when nothing is lent.
     */
    public void saveWorkstation() {
        if (!workstationVillager.isEmpty() && workstationEntity != null) {
            persistVillager(workstationVillager, workstationEntity);
        }
        setChanged();
    }

    /**
     * Accepts EMPTY or exactly one villager item. Passing the current stack object only saves it.
     */
    public void setWorkstationItem(ItemStack stack) {
        if (!stack.isEmpty() && (!stack.is(ModItems.VILLAGER.get()) || stack.getCount() != 1)) {
            return;
        }
        if (workstationVillager == stack) {
            saveWorkstation();
            return;
        }
        // The outgoing villager is saved and released from its trading player before the fields
        // are replaced. Otherwise its last trades would be lost with the discarded entity.
        saveWorkstation();
        if (workstationEntity != null) {
            workstationEntity.setTradingPlayer(null);
        }
        workstationVillager = stack;
        workstationEntity = null;
        // A directly set villager has no archive origin, so returning it goes to the first gap.
        workstationOrigin = -1;
        EasyVillagerEntity villager = workstationEntity();
        // Same conversion rule as makeLibrarianIfUnemployed: an adult with zero XP that is neither
        // a nitwit nor already a librarian becomes a librarian, and its offers are rebuilt.
        if (villager != null && !villager.isBaby() && villager.getVillagerXp() == 0
                && villager.getVillagerData().getProfession() != VillagerProfession.NITWIT
                && villager.getVillagerData().getProfession() != VillagerProfession.LIBRARIAN) {
            villager.setVillagerData(villager.getVillagerData().setProfession(VillagerProfession.LIBRARIAN));
            villager.recalculateOffers();
        }
        saveWorkstation();
    }

    /**
     * Returns true at once if a villager is already lent. Otherwise it lends the first archived
     * villager, in index order, that isFreshRollCandidate accepts, and returns false if none
     * qualifies.
     */
    public boolean borrowFreshWorkstation() {
        if (!workstationVillager.isEmpty()) {
            return true;
        }
        for (int index = 0; index < villagers.size(); index++) {
            ItemStack stored = villagers.get(index);
            if (!stored.isEmpty() && isFreshRollCandidate(stored)) {
                EasyVillagerEntity villager = storedVillager(stored);
                // The entity is written into the stack before setArchiveItem clears the slot.
                // Clearing drops the cache entry, and the same entity object is kept as the
                // workstation entity.
                persistVillager(stored, villager);
                setArchiveItem(index, ItemStack.EMPTY);
                workstationVillager = stored;
                workstationEntity = villager;
                workstationOrigin = index;
                saveWorkstation();
                return true;
            }
        }
        return false;
    }

    /**
     * Sends the lent villager back to its origin index if that slot is still a gap. Otherwise it
     * goes to the first gap, or to the end when there is none. For example, with [A, gap, C] and
     * origin 2 occupied, it lands at index 1.
     */
    public void returnWorkstationToArchive() {
        if (workstationVillager.isEmpty()) {
            return;
        }
        saveWorkstation();
        ItemStack returned = workstationVillager;
        int index = workstationOrigin;
        if (workstationEntity != null) {
            for (MerchantOffer offer : workstationEntity.getOffers()) {
                // The stack was already saved without discounts; this also clears the player's
                // discounts from the live offers before the entity is dropped.
                offer.resetSpecialPriceDiff();
            }
            workstationEntity.setTradingPlayer(null);
        }
        workstationVillager = ItemStack.EMPTY;
        workstationEntity = null;
        workstationOrigin = -1;
        if (index < 0 || !archiveItem(index).isEmpty()) {
            // The loop body is empty: it only advances index to the first gap, or to the list
            // size, where setArchiveItem appends.
            for (index = 0; index < villagers.size() && !villagers.get(index).isEmpty(); index++) {
            }
        }
        setArchiveItem(index, returned);
    }

    /**
     * Counts archive entries including gaps, the same value as archiveSize.
     */
    public int finishedVillagerCount() {
        return villagers.size();
    }

    public int pendingRollVillagerCount() {
        return 0;
    }

    public ItemStack activeRollVillager() {
        // Returns a copy, so callers cannot change the stored roll villager through it.
        return activeRollVillager.copy();
    }

    /** Returns up to five offers of the active roll villager. */
    public List<LibraryRollOfferPreview> activeRollOffers() {
        Level level = this.getLevel();
        if (level == null || level.isClientSide || activeRollVillager.isEmpty()) {
            return List.of();
        }

        EasyVillagerEntity villager = VillagerData.getCacheVillager(activeRollVillager, level);
        if (villager == null) {
            return List.of();
        }

        List<LibraryRollOfferPreview> offers = new ArrayList<>();
        for (MerchantOffer offer : villager.getOffers()) {
            offers.add(new LibraryRollOfferPreview(
                    offer.getCostA().copy(),
                    offer.getCostB().copy(),
                    offer.getResult().copy()
            ));
            if (offers.size() == BOOK_TRADE_ROWS) {
                break;
            }
        }
        return offers;
    }

    /**
     * The container the library menu shows. Its contents follow the current tab and page after
     * each refreshSummaries.
     */
    public SimpleContainer summaries() {
        return summaries;
    }

    public int summaryPage() {
        return summaryPage;
    }

    public int summaryPages() {
        return summaryPages;
    }

    public boolean isVillagerView() {
        return catalogueView == CatalogueView.VILLAGERS;
    }

    public boolean isBookView() {
        return catalogueView == CatalogueView.BOOKS;
    }

    public boolean isRollView() {
        return catalogueView == CatalogueView.ROLLS;
    }

    /**
     * The enum ordinal is the tab id: 0 books, 1 villagers, 2 rolls. setCatalogueView takes the
     * same ids.
     */
    public int catalogueViewId() {
        return catalogueView.ordinal();
    }

    public SimpleContainer rollTargetPreview() {
        return rollTargetPreview;
    }

    public SimpleContainer rollWorkstation() {
        return rollWorkstation;
    }

    /** True displays stored villagers, false displays their enchanted-book offers. */
    public void setVillagerView(boolean showVillagers) {
        // Switching tabs always goes back to the first page, because page counts differ between
        // tabs.
        CatalogueView requested = showVillagers ? CatalogueView.VILLAGERS : CatalogueView.BOOKS;
        if (catalogueView == requested) {
            return;
        }
        catalogueView = requested;
        summaryPage = 0;
        refreshSummaries();
    }

    /**
     * Steps through the tabs with wrap-around. From BOOKS with delta -1, floorMod(-1, 3) is 2,
     * which selects ROLLS.
     */
    public void cycleCatalogueView(int delta) {
        CatalogueView[] views = CatalogueView.values();
        CatalogueView requested = views[Math.floorMod(catalogueView.ordinal() + delta, views.length)];
        if (catalogueView == requested) {
            return;
        }
        catalogueView = requested;
        summaryPage = 0;
        refreshSummaries();
    }

    /** Switches to the given books/villagers/rolls tab; unknown ids are ignored. */
    public void setCatalogueView(int viewId) {
        CatalogueView[] views = CatalogueView.values();
        if (viewId < 0 || viewId >= views.length || catalogueView == views[viewId]) {
            return;
        }
        catalogueView = views[viewId];
        summaryPage = 0;
        refreshSummaries();
    }

    /** Pages the catalogue, clamped to the available pages. */
    public void changeSummaryPage(int delta) {
        // With 3 pages, being on page 2 and moving +1 gives clamp(3, 0, 2) = 2. With a single page
        // the upper bound is max(0, 0) = 0.
        summaryPage = Math.clamp(summaryPage + delta, 0, Math.max(0, summaryPages - 1));
        refreshSummaries();
    }

    /**
     * Stores a single-item copy in the first gap, or at the end. For example, [A, gap, B] puts it
     * at index 1. The caller's stack is not shrunk here.
     */
    public boolean addVillager(ItemStack stack) {
        if (level == null || level.isClientSide || !stack.is(ModItems.VILLAGER.get())) {
            return false;
        }

        ItemStack stored = stack.copyWithCount(1);
        int empty = 0;
        while (empty < villagers.size() && !villagers.get(empty).isEmpty()) {
            empty++;
        }
        setArchiveItem(empty, stored);
        return true;
    }

    /**
     * Accepts an adult with zero XP that is not a nitwit. Librarians and other professions pass
     * alike.
     */
    private boolean isFreshRollCandidate(ItemStack villagerStack) {
        Level level = getLevel();
        if (level == null || level.isClientSide) {
            return false;
        }

        EasyVillagerEntity villager = storedVillager(villagerStack);
        return villager != null
                && !villager.isBaby()
                && villager.getVillagerXp() == 0
                && villager.getVillagerData().getProfession() != VillagerProfession.NITWIT;
    }

    /**
     * Turns an adult, zero-XP, non-nitwit villager of any other profession into a librarian and
     * writes it straight into its stack. It returns true only when the profession changed, which
     * collectHighestBookOffers uses to mark the block dirty.
     */
    private boolean makeLibrarianIfUnemployed(ItemStack villagerStack) {
        Level level = getLevel();
        if (level == null || level.isClientSide) {
            return false;
        }

        EasyVillagerEntity villager = storedVillager(villagerStack);
        if (villager == null
                || villager.isBaby()
                || villager.getVillagerXp() > 0
                || villager.getVillagerData().getProfession() == VillagerProfession.NITWIT
                || villager.getVillagerData().getProfession() == VillagerProfession.LIBRARIAN) {
            return false;
        }

        villager.setVillagerData(villager.getVillagerData().setProfession(VillagerProfession.LIBRARIAN));
        villager.recalculateOffers();
        VillagerData.applyToItem(villagerStack, villager);
        return true;
    }

    /**
     * Removes the final archive entry and hands it back. Because setArchiveItem trims trailing
     * gaps, that entry is normally a villager.
     */
    public ItemStack removeLastVillager() {
        if (villagers.isEmpty()) {
            return ItemStack.EMPTY;
        }

        ItemStack removed = villagers.removeLast();
        refreshSummaries();
        syncBookMarketView();
        setChanged();
        return removed;
    }

    /**
     * Removes by archive index with List.remove, so later villagers shift down one place and their
     * shown numbers change, unlike setArchiveItem, which leaves a gap. The villager goes to the
     * player's inventory, or is dropped at the player when the inventory is full.
     */
    private boolean removeDrawerVillager(Player player, int displayIndex) {
        if (displayIndex < 0) {
            return false;
        }

        ItemStack removed = ItemStack.EMPTY;
        if (displayIndex < villagers.size()) {
            removed = villagers.remove(displayIndex);
            storedEntities.remove(removed);
        }

        if (removed.isEmpty()) {
            return false;
        }

        if (!player.getInventory().add(removed)) {
            player.drop(removed, false);
        }

        refreshSummaries();
        syncBookMarketView();
        setChanged();
        return true;
    }

    /**
     * Takes one villager from the player's own carried stack or inventory slot that matches the
     * given stack, rather than from the given stack itself. It shrinks that source only after
     * addVillager has stored the copy.
     */
    private boolean insertDrawerVillager(Player player, ItemStack stack) {
        if (player == null || stack.isEmpty() || !stack.is(ModItems.VILLAGER.get())) {
            return false;
        }

        ItemStack source = findPlayerVillager(player, stack);
        if (source.isEmpty()) {
            return false;
        }

        ItemStack stored = source.copyWithCount(1);
        if (!addVillager(stored)) {
            return false;
        }
        source.shrink(1);
        player.getInventory().setChanged();
        // Resends the open menu's slots so the player sees the consumed item.
        player.containerMenu.broadcastChanges();
        return true;
    }

    /**
     * Checks the carried item first, then inventory slots in order. A match is the same object, or
     * the same item with the same components. It returns the live stack so the caller can shrink
     * it, or EMPTY when nothing matches.
     */
    private static ItemStack findPlayerVillager(Player player, ItemStack stack) {
        ItemStack carried = player.containerMenu.getCarried();
        if (carried == stack || ItemStack.isSameItemSameComponents(carried, stack)) {
            return carried;
        }
        Inventory inventory = player.getInventory();
        for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
            ItemStack candidate = inventory.getItem(slot);
            if (candidate == stack || ItemStack.isSameItemSameComponents(candidate, stack)) {
                return candidate;
            }
        }
        return ItemStack.EMPTY;
    }

    /**
     * Maps a villager-tab slot to an archive index through the mapping from the last refresh. It
     * then removes that entry with List.remove, which shifts later villagers down.
     */
    public ItemStack removeVisibleVillager(int visibleSlot) {
        if (!isVillagerView() || visibleSlot < 0 || visibleSlot >= visibleVillagerIndices.size()) {
            return ItemStack.EMPTY;
        }

        int archiveIndex = visibleVillagerIndices.get(visibleSlot);
        if (archiveIndex < 0 || archiveIndex >= villagers.size()) {
            return ItemStack.EMPTY;
        }

        ItemStack removed = villagers.remove(archiveIndex);
        storedEntities.remove(removed);
        refreshSummaries();
        setChanged();
        return removed;
    }

    /**
     * Returns the workstation villager first so it is included in the list. The returned list can
     * contain EMPTY gap entries.
     */
    public List<ItemStack> removeAllVillagers() {
        returnWorkstationToArchive();
        List<ItemStack> removed = new ArrayList<>(villagers);
        villagers.clear();
        pendingRollVillagers.clear();
        activeRollVillager = ItemStack.EMPTY;
        summaries.clearContent();
        syncBookMarketView();
        setChanged();
        return removed;
    }

    /**
     * Accepts only an enchanted book carrying at least one enchantment. A single-item copy is
     * stored, and the preview slot gets its own copy.
     */
    public boolean setRollTarget(ItemStack book) {
        if (!book.is(Items.ENCHANTED_BOOK)
                || EnchantmentHelper.getEnchantmentsForCrafting(book).isEmpty()) {
            return false;
        }

        rollTarget = book.copyWithCount(1);
        rollTargetPreview.setItem(0, rollTarget.copy());
        rollCursor = 0;
        ensureActiveRollVillager();
        refreshRollWorkstation();
        syncBookMarketView();
        setChanged();
        return true;
    }

    /** Rejects malformed or unknown identifiers instead of throwing. */
    public boolean setRollTargetById(String enchantmentId) {
        Level level = getLevel();
        // The length cap is checked before parsing. The id is trimmed and lower-cased, and the
        // resulting book holds the enchantment at its maximum level.
        if (level == null || level.isClientSide || enchantmentId == null || enchantmentId.length() > 128) {
            return false;
        }

        String normalized = enchantmentId.trim().toLowerCase(Locale.ROOT);
        ResourceLocation id = ResourceLocation.tryParse(normalized);
        if (id == null) {
            return false;
        }

        Registry<Enchantment> enchantments = level.registryAccess().registryOrThrow(Registries.ENCHANTMENT);
        return enchantments.getHolder(id)
                .map(enchantment -> setRollTarget(EnchantedBookItem.createForEnchantment(
                        new EnchantmentInstance(enchantment, enchantment.value().getMaxLevel()))))
                .orElse(false);
    }

    /** Resolves a compact network token inside this server's current registry rather than trusting a client id. */
    public boolean setRollTargetByRawId(int rawId) {
        Level level = getLevel();
        if (level == null || level.isClientSide) {
            return false;
        }

        // Turns the numeric id back into the registry key and goes through setRollTargetById, so
        // both entry points share one validation path.
        Registry<Enchantment> enchantments = level.registryAccess().registryOrThrow(Registries.ENCHANTMENT);
        Enchantment enchantment = enchantments.byId(rawId);
        if (enchantment == null) {
            return false;
        }

        ResourceLocation id = enchantments.getKey(enchantment);
        return id != null && setRollTargetById(id.toString());
    }

    public void clearRollTarget() {
        rollTarget = ItemStack.EMPTY;
        rollTargetPreview.setItem(0, ItemStack.EMPTY);
        rollCursor = 0;
        refreshRollWorkstation();
        syncBookMarketView();
        setChanged();
    }

    public ItemStack rollTarget() {
        return rollTarget;
    }

    /**
     * Validates the tab, the slot, and the mapped archive index, then opens the native trade with
     * that exact stored stack.
     */
    public boolean openVisibleVillagerTrade(int visibleSlot, Player player) {
        if (!isVillagerView()) {
            return false;
        }

        if (visibleSlot < 0 || visibleSlot >= visibleVillagerIndices.size()) {
            return false;
        }

        int archiveIndex = visibleVillagerIndices.get(visibleSlot);
        if (archiveIndex < 0 || archiveIndex >= villagers.size()) {
            return false;
        }

        return openVillagerTrade(villagers.get(archiveIndex), player);
    }

    /**
     * The row only has to exist; every valid row opens the same combined market.
     */
    public boolean openVisibleBookTrade(int visibleRow, Player player) {
        if (isVillagerView() || visibleRow < 0 || visibleRow >= visibleBookVillagerIndices.size()) {
            return false;
        }

        return openBookMarket(player);
    }

    /**
     * Builds the shared market for one player. It refuses while another player holds it, applies
     * this player's prices to every stored villager, and then collects the max-level book offers.
     * The shared list holds the villagers' own MerchantOffer objects, not copies, so a trade uses
     * up the real offer and the identity map can find its owner.
     */
    public boolean openBookMarket(Player player) {
        Level level = getLevel();
        if (level == null || level.isClientSide) {
            return false;
        }
        if (activeBookMerchant != null && activeBookMerchant.getTradingPlayer() != player) {
            player.displayClientMessage(Component.literal("This Library is already being used."), true);
            return false;
        }
        if (player instanceof ServerPlayer serverPlayer) {
            // Closing first lets the player's current menu finish its close handling before the
            // market menu replaces it.
            serverPlayer.closeContainer();
        }
        preparePricesFor(player);

        MerchantOffers sharedOffers = new MerchantOffers();
        Map<MerchantOffer, OfferSource> sourceByOffer = new IdentityHashMap<>();
        List<Integer> offerVillagerIndices = new ArrayList<>();
        for (BookOffer bookOffer : collectHighestBookOffers(level)) {
            int index = bookOffer.villagerIndex();
            if (index < 0 || index >= villagers.size()) {
                continue;
            }

            ItemStack stored = villagers.get(index);
            EasyVillagerEntity sourceVillager = storedVillager(stored);
            if (sourceVillager == null) {
                continue;
            }

            sharedOffers.add(bookOffer.sourceOffer());
            sourceByOffer.put(bookOffer.sourceOffer(), new OfferSource(stored, sourceVillager));
            offerVillagerIndices.add(index);
        }

        LibraryBookMerchant merchant = new LibraryBookMerchant(sharedOffers, sourceByOffer, offerVillagerIndices, level);
        merchant.setTradingPlayer(player);

        OptionalInt opened = player.openMenu(new SimpleMenuProvider(
                (id, inventory, owner) -> new LibraryMarketMenu(id, inventory, merchant, this),
                Component.literal("Enchantment Library")
        ));
        activeBookMerchant = merchant;
        if (opened.isPresent()) {
            // Arguments after the offers: villager level 1, XP 0, no progress bar, and restocking
            // shown as possible.
            player.sendMerchantOffers(opened.getAsInt(), sharedOffers, 1, 0, false, true);
        }
        merchant.sendViewState(player);
        return true;
    }

    /**
     * Only one native trade per library can run at once. Babies are refused, and the entity is
     * placed above the block before trading starts.
     */
    public boolean openVillagerTrade(ItemStack villagerStack, Player player) {
        Level level = getLevel();
        if (level == null || level.isClientSide) {
            return false;
        }
        if (activeTrader != null && activeTrader.isTrading()) {
            return false;
        }

        EasyVillagerEntity villager = storedVillager(villagerStack);
        if (villager == null || villager.isBaby()) {
            return false;
        }
        villager.setPos(worldPosition.getX() + 0.5, worldPosition.getY() + 1.0, worldPosition.getZ() + 0.5);
        // startTrading adds the player's price adjustments itself, so those the menu applied go first.
        resetSpecialPrices(villager);
        if (!startNativeTrade(villager, player)) {
            return false;
        }
        activeTradingStack = villagerStack;
        activeTrader = villager;
        return true;
    }

    /**
     * Converts the roll villager to a librarian when it qualifies and refreshes the workstation
     * preview before opening its trade.
     */
    public boolean openActiveRollVillagerTrade(Player player) {
        Level level = getLevel();
        if (level == null || level.isClientSide || activeRollVillager.isEmpty()) {
            return false;
        }

        makeLibrarianIfUnemployed(activeRollVillager);
        refreshRollWorkstation();
        return openVillagerTrade(activeRollVillager, player);
    }

    /**
     * Searches up the class chain for a declared startTrading(Player) and calls it with its access
     * check disabled. Any reflective failure, including an exception thrown inside startTrading,
     * gives false.
     */
    private static boolean startNativeTrade(EasyVillagerEntity villager, Player player) {
        for (Class<?> type = villager.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Method startTrading = type.getDeclaredMethod("startTrading", Player.class);
                startTrading.setAccessible(true);
                startTrading.invoke(villager, player);
                return true;
            } catch (NoSuchMethodException ignored) {
                // Not declared here; keep searching the superclasses.
            } catch (ReflectiveOperationException | SecurityException ignored) {
                return false;
            }
        }
        return false;
    }

    /**
     * Clears and re-applies this player's price adjustments on every stored villager. It then
     * refreshes the catalogue so its current prices are this player's.
     */
    private void preparePricesFor(Player player) {
        Level level = getLevel();
        if (level == null || level.isClientSide) {
            return;
        }

        for (ItemStack storedVillager : villagers) {
            if (storedVillager.isEmpty()) {
                continue;
            }

            EasyVillagerEntity villager = storedVillager(storedVillager);
            if (villager == null) {
                continue;
            }

            resetSpecialPrices(villager);
            updateSpecialPrices(villager, player);
        }

        refreshSummaries();
    }

    private static void resetSpecialPrices(EasyVillagerEntity villager) {
        invokeVillagerMethod(villager, "resetSpecialPrices");
    }

    private static void updateSpecialPrices(EasyVillagerEntity villager, Player player) {
        invokeVillagerMethod(villager, "updateSpecialPrices", new Class<?>[]{Player.class}, player);
    }

    /**
     * Public form of the same reset-then-apply step, for code outside this class.
     */
    public static void applyPlayerPrices(EasyVillagerEntity villager, Player player) {
        resetSpecialPrices(villager);
        updateSpecialPrices(villager, player);
    }

    /**
     * Saves the villager without per-player discounts while keeping them live. The diffs are
     * snapshotted, zeroed, the entity is written into the stack, and then the diffs are restored
     * in finally, even if writing throws. For example, an offer with diff -3 is saved as 0 and is
     * back at -3 afterwards.
     */
    private static void persistVillager(ItemStack stack, EasyVillagerEntity villager) {
        MerchantOffers offers = villager.getOffers();
        int[] specialPrices = offers.stream().mapToInt(MerchantOffer::getSpecialPriceDiff).toArray();
        for (MerchantOffer offer : offers) {
            offer.resetSpecialPriceDiff();
        }
        try {
            VillagerData.applyToItem(stack, villager);
        } finally {
            for (int i = 0; i < offers.size(); i++) {
                offers.get(i).setSpecialPriceDiff(specialPrices[i]);
            }
        }
    }

    private static void invokeVillagerMethod(EasyVillagerEntity villager, String methodName) {
        invokeVillagerMethod(villager, methodName, new Class<?>[0]);
    }

    /**
     * Same class-chain lookup as startNativeTrade. A missing method or a failed call is ignored.
     */
    private static void invokeVillagerMethod(EasyVillagerEntity villager, String methodName,
                                              Class<?>[] parameterTypes, Object... arguments) {
        for (Class<?> type = villager.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Method method = type.getDeclaredMethod(methodName, parameterTypes);
                method.setAccessible(true);
                method.invoke(villager, arguments);
                return;
            } catch (NoSuchMethodException ignored) {
                // Not declared here; keep searching the superclasses.
            } catch (ReflectiveOperationException | SecurityException ignored) {
                return;
            }
        }
    }

    /**
     * While a native trade is open, the entity is copied into its stack every tick, so the stored
     * stack tracks each trade. When trading ends, the trade fields are released and the catalogue
     * is refreshed.
     */
    public void tickServer() {
        if (activeTrader != null) {
            VillagerData.applyToItem(activeTradingStack, activeTrader);
            if (!activeTrader.isTrading()) {
                activeTrader = null;
                activeTradingStack = ItemStack.EMPTY;
                refreshSummaries();
                setChanged();
            }
        }
        restockStoredLibrarians();
    }

    /** Restocks idle stored librarians after a random delay from the trader restock time range. */
    private void restockStoredLibrarians() {
        Level level = getLevel();
        if (level == null || level.isClientSide || villagers.isEmpty()) {
            return;
        }
        // The first check after load only schedules a restock. Later checks restock every stored
        // librarian that is not trading, then reschedule whether or not any villager changed.
        long gameTime = level.getGameTime();
        if (nextLibraryRestock == 0L) {
            nextLibraryRestock = gameTime + nextLibraryRestockDelay(level);
            return;
        }
        if (gameTime < nextLibraryRestock) {
            return;
        }

        boolean changed = false;
        for (ItemStack stored : villagers) {
            if (stored.isEmpty()) {
                continue;
            }
            EasyVillagerEntity villager = storedVillager(stored);
            if (villager == null || villager.isTrading()
                    || villager.getVillagerData().getProfession() != VillagerProfession.LIBRARIAN) {
                continue;
            }
            villager.restock();
            persistVillager(stored, villager);
            changed = true;
        }
        nextLibraryRestock = gameTime + nextLibraryRestockDelay(level);
        if (changed) {
            refreshSummaries();
            syncBookMarketView();
            setChanged();
        }
    }

    /**
     * Gives minimum plus a random value in [0, maximum - minimum). With 1200 and 2400 that is 1200
     * to 2399 ticks; when maximum is not above minimum the bound becomes 1 and the delay is
     * exactly minimum.
     */
    private static long nextLibraryRestockDelay(Level level) {
        int minimum = Main.SERVER_CONFIG.traderMinRestockTime.get();
        int maximum = Main.SERVER_CONFIG.traderMaxRestockTime.get();
        return minimum + level.random.nextInt(Math.max(1, maximum - minimum));
    }

    /**
     * Promotes the oldest queued villager only when no roll villager is active, and restarts the
     * roll timer.
     */
    private boolean ensureActiveRollVillager() {
        if (activeRollVillager.isEmpty() && !pendingRollVillagers.isEmpty()) {
            activeRollVillager = pendingRollVillagers.removeFirst();
            rollTimer = 0;
            return true;
        }
        return false;
    }

    /**
     * Appends the active roll villager to the end of the archive, not into a gap, and promotes the
     * next queued villager. It then rebuilds any open book market so the new villager's offers
     * appear.
     */
    private void finishActiveRollVillager() {
        if (activeRollVillager.isEmpty()) {
            return;
        }

        villagers.add(activeRollVillager);
        activeRollVillager = ItemStack.EMPTY;
        rollTimer = 0;
        ensureActiveRollVillager();
        refreshSummaries();
        setChanged();
        reopenBookMarketAfterCompletedRoll();
        syncBookMarketView();
    }

    /** Sends the current view state to the player using the book market, if any. */
    private void syncBookMarketView() {
        if (activeBookMerchant != null) {
            activeBookMerchant.sendViewStateToTradingPlayer();
        }
    }

    /**
     * Needs a server player holding the market. The reference is dropped before reopening so
     * openBookMarket builds a fresh merchant from the updated archive for that same player.
     */
    private void reopenBookMarketAfterCompletedRoll() {
        LibraryBookMerchant previousMerchant = activeBookMerchant;
        if (previousMerchant == null || !(previousMerchant.getTradingPlayer() instanceof ServerPlayer player)) {
            return;
        }

        activeBookMerchant = null;
        openBookMarket(player);
    }

    /**
     * Client calls do nothing. The roll workstation is rebuilt first in every tab, and then only
     * the active tab's contents are filled.
     */
    public void refreshSummaries() {
        Level level = getLevel();
        if (level == null || level.isClientSide) {
            return;
        }
        refreshRollWorkstation();
        if (isVillagerView()) {
            refreshVillagerSummaries();
            return;
        }
        if (isRollView()) {
            // The roll tab has one page, no summary items, and only the preview slot.
            summaryPages = 1;
            summaryPage = 0;
            summaries.clearContent();
            rollTargetPreview.setItem(0, rollTarget.isEmpty() ? ItemStack.EMPTY : rollTarget.copy());
            return;
        }

        List<BookOffer> offers = collectHighestBookOffers(level);
        visibleBookVillagerIndices.clear();

        Map<BookKey, Integer> bestPrices = new HashMap<>();
        for (BookOffer offer : offers) {
            bestPrices.merge(BookKey.of(offer.enchantment(), offer.level()), offer.emeralds(), Math::min);
        }

        // Sorted by the enchantment's display text, then by base price, so equal books list
        // cheapest first.
        offers.sort(Comparator.comparing((BookOffer offer) -> offer.enchantment().value().description().getString())
                .thenComparingInt(BookOffer::emeralds));

        // Ceiling division. For example, 12 offers give (12 + 4) / 5 = 3 pages, and page 2 starts
        // at offer 10 and shows 2 rows.
        summaryPages = Math.max(1, (offers.size() + BOOK_TRADE_ROWS - 1) / BOOK_TRADE_ROWS);
        summaryPage = Math.min(summaryPage, summaryPages - 1);
        summaries.clearContent();
        int start = summaryPage * BOOK_TRADE_ROWS;
        for (int index = 0; index < Math.min(BOOK_TRADE_ROWS, offers.size() - start); index++) {
            BookOffer offer = offers.get(start + index);
            boolean cheapest = offer.emeralds() == bestPrices.get(BookKey.of(offer.enchantment(), offer.level()));
            // The book is already a copy made by collectHighestBookOffers, so renaming it leaves
            // the villager's offer unchanged.
            ItemStack display = offer.book();
            display.set(DataComponents.CUSTOM_NAME, Enchantment.getFullname(offer.enchantment(), offer.level()).copy()
                    .append(" | " + (cheapest ? "BEST " : "MORE ") + offer.currentEmeralds()
                            + " | Original " + offer.emeralds() + " | Villager #" + (offer.villagerIndex() + 1)));
            summaries.setItem(index, display);
            visibleBookVillagerIndices.add(offer.villagerIndex());
        }
    }

    /** Slot 0 holds the roll villager, then cost A, cost B and result for each offer. */
    private void refreshRollWorkstation() {
        rollWorkstation.clearContent();
        if (activeRollVillager.isEmpty()) {
            return;
        }

        rollWorkstation.setItem(0, activeRollVillager.copy());
        List<LibraryRollOfferPreview> offers = activeRollOffers();
        for (int index = 0; index < offers.size() && index < BOOK_TRADE_ROWS; index++) {
            LibraryRollOfferPreview offer = offers.get(index);
            // Row index 2 uses slots 7, 8 and 9, after the villager in slot 0 and rows 0 and 1 in
            // slots 1 to 6.
            int slot = 1 + index * 3;
            rollWorkstation.setItem(slot, offer.costA());
            rollWorkstation.setItem(slot + 1, offer.costB());
            rollWorkstation.setItem(slot + 2, offer.result());
        }
    }

    /**
     * Gathers every offer whose result is an enchanted book and whose base first cost is emeralds.
     * It keeps one entry per enchantment on that book that is at its maximum level. emeralds is
     * the base price, and currentEmeralds is the count after the price adjustments currently on
     * the offer.
     */
    private List<BookOffer> collectHighestBookOffers(Level level) {
        List<BookOffer> offers = new ArrayList<>();
        boolean updatedVillager = false;
        for (int villagerIndex = 0; villagerIndex < villagers.size(); villagerIndex++) {
            ItemStack storedVillager = villagers.get(villagerIndex);
            if (storedVillager.isEmpty()) {
                continue;
            }
            // Collecting also converts qualifying villagers to librarians, so their book offers
            // appear in the same pass.
            updatedVillager |= makeLibrarianIfUnemployed(storedVillager);

            EasyVillagerEntity villager = storedVillager(storedVillager);
            if (villager == null) {
                continue;
            }
            for (MerchantOffer offer : villager.getOffers()) {
                ItemStack result = offer.getResult();
                if (!result.is(Items.ENCHANTED_BOOK) || !offer.getBaseCostA().is(Items.EMERALD)) {
                    continue;
                }
                for (Object2IntMap.Entry<Holder<Enchantment>> entry : EnchantmentHelper.getEnchantmentsForCrafting(result).entrySet()) {
                    if (entry.getIntValue() != entry.getKey().value().getMaxLevel()) {
                        continue;
                    }
                    offers.add(new BookOffer(
                            result.copy(),
                            entry.getKey(),
                            entry.getIntValue(),
                            offer.getBaseCostA().getCount(),
                            offer.getCostA().getCount(),
                            villagerIndex,
                            offer
                    ));
                }
            }
        }
        if (updatedVillager) {
            setChanged();
        }
        return offers;
    }

    /**
     * Pages over archive indices including gaps, so a page can show fewer than 45 villagers. For
     * example, 50 entries give 2 pages, and page 1 covers indices 45 to 49.
     */
    private void refreshVillagerSummaries() {
        summaryPages = Math.max(1, (villagers.size() + SUMMARY_SLOTS - 1) / SUMMARY_SLOTS);
        summaryPage = Math.min(summaryPage, summaryPages - 1);
        summaries.clearContent();
        visibleVillagerIndices.clear();

        int start = summaryPage * SUMMARY_SLOTS;
        int end = Math.min(villagers.size(), start + SUMMARY_SLOTS);
        for (int archiveIndex = start; archiveIndex < end; archiveIndex++) {
            ItemStack display = villagers.get(archiveIndex).copyWithCount(1);
            if (display.isEmpty()) {
                continue;
            }

            // Visible slots are packed, so the next free slot is the number of villagers already
            // placed on this page.
            int visibleSlot = visibleVillagerIndices.size();
            display.set(DataComponents.CUSTOM_NAME, Component.literal("Villager #" + (archiveIndex + 1)).append(" | Shift-click: trades"));
            summaries.setItem(visibleSlot, display);
            visibleVillagerIndices.add(archiveIndex);
        }
    }

    /**
     * Compares by registry id. It matches any book offer with emeralds as base first cost that
     * carries the target enchantment at the target's level or higher.
     */
    private boolean hasTargetTrade(EasyVillagerEntity villager) {
        // Uses the first enchantment on the target, so the target must carry at least one
        // enchantment.
        Object2IntMap.Entry<Holder<Enchantment>> target = EnchantmentHelper.getEnchantmentsForCrafting(rollTarget).entrySet().iterator().next();
        String targetId = BookKey.of(target.getKey(), target.getIntValue()).enchantmentId();
        for (MerchantOffer offer : villager.getOffers()) {
            if (!offer.getResult().is(Items.ENCHANTED_BOOK) || !offer.getBaseCostA().is(Items.EMERALD)) {
                continue;
            }
            for (Object2IntMap.Entry<Holder<Enchantment>> entry : EnchantmentHelper.getEnchantmentsForCrafting(offer.getResult()).entrySet()) {
                if (entry.getIntValue() >= target.getIntValue() && BookKey.of(entry.getKey(), entry.getIntValue()).enchantmentId().equals(targetId)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * After load on the server, no villager stays lent. Roll villagers, active first and then
     * queued, are folded back onto the end of the archive, and the roll target is cleared.
     */
    @Override
    public void onLoad() {
        super.onLoad();

        if (level != null && !level.isClientSide) {
            returnWorkstationToArchive();
        }

        if (!activeRollVillager.isEmpty()) {
            villagers.add(activeRollVillager);
            activeRollVillager = ItemStack.EMPTY;
        }

        if (!pendingRollVillagers.isEmpty()) {
            villagers.addAll(pendingRollVillagers);
            pendingRollVillagers.clear();
        }

        rollTarget = ItemStack.EMPTY;
        rollTargetPreview.setItem(0, ItemStack.EMPTY);
        rollWorkstation.clearContent();
        refreshSummaries();
        setChanged();
    }

    @Override
    public Component getDisplayName() {
        // Counts only stored villagers, not gaps.
        return Component.translatable("block.easy_villagers_enchantment_library.enchantment_library")
                .append(" (" + villagerCount() + " villagers)");
    }

    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
        // An open book market trades on these same offers at its own player's prices.
        if (marketPlayer() == null || marketPlayer() == player) {
            preparePricesFor(player);
        }
        return new EnchantmentLibraryMenu(containerId, playerInventory, this);
    }

    /**
     * Cached entities are written into their stacks first so the save holds their latest trades
     * without discounts. Gaps are saved as empty compounds so indices survive.
     */
    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        ListTag stored = new ListTag();
        for (ItemStack villager : villagers) {
            EasyVillagerEntity entity = storedEntities.get(villager);
            if (entity != null) {
                persistVillager(villager, entity);
            }
            stored.add(villager.isEmpty() ? new CompoundTag() : villager.save(registries));
        }
        tag.put(VILLAGERS_TAG, stored);
        if (!workstationVillager.isEmpty() && workstationEntity != null) {
            persistVillager(workstationVillager, workstationEntity);
        }
        if (!workstationVillager.isEmpty()) {
            tag.put(WORKSTATION_TAG, workstationVillager.save(registries));
            // Saved only with a lent villager; loading without it gives -1.
            tag.putInt("TraderWorkstationOrigin", workstationOrigin);
        }
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        villagers.clear();
        // Old entities belong to the replaced stacks, so the cache is emptied and rebuilt lazily.
        storedEntities.clear();
        workstationVillager = tag.contains(WORKSTATION_TAG, Tag.TAG_COMPOUND)
                ? ItemStack.parse(registries, tag.getCompound(WORKSTATION_TAG)).orElse(ItemStack.EMPTY)
                : ItemStack.EMPTY;
        workstationEntity = null;
        workstationOrigin = tag.contains("TraderWorkstationOrigin")
                ? tag.getInt("TraderWorkstationOrigin")
                : -1;
        // Empty compounds load back as gaps, keeping each villager at its saved index.
        for (Tag value : tag.getList(VILLAGERS_TAG, Tag.TAG_COMPOUND)) {
            villagers.add(((CompoundTag) value).isEmpty()
                    ? ItemStack.EMPTY
                    : ItemStack.parse(registries, (CompoundTag) value).orElse(ItemStack.EMPTY));
        }
        pendingRollVillagers.clear();
        for (Tag value : tag.getList(ROLL_QUEUE_TAG, Tag.TAG_COMPOUND)) {
            // Unlike the archive, a queue entry that fails to parse is skipped rather than kept as
            // a gap.
            ItemStack.parse(registries, (CompoundTag) value).ifPresent(pendingRollVillagers::add);
        }
        activeRollVillager = tag.contains(ACTIVE_ROLLER_TAG, Tag.TAG_COMPOUND)
                ? ItemStack.parse(registries, tag.getCompound(ACTIVE_ROLLER_TAG)).orElse(ItemStack.EMPTY)
                : ItemStack.EMPTY;
        rollTarget = tag.contains(ROLL_TARGET_TAG, Tag.TAG_COMPOUND)
                ? ItemStack.parse(registries, tag.getCompound(ROLL_TARGET_TAG)).orElse(ItemStack.EMPTY)
                : ItemStack.EMPTY;
        rollTargetPreview.setItem(0, rollTarget.isEmpty() ? ItemStack.EMPTY : rollTarget.copy());
        refreshRollWorkstation();
        refreshSummaries();
    }

    /**
     * Constant order fixes the tab ids used by catalogueViewId and setCatalogueView.
     */
    private enum CatalogueView {
        BOOKS, VILLAGERS, ROLLS
    }

    /**
     * emeralds is the base price and currentEmeralds the adjusted one. sourceOffer is the
     * villager's live offer object.
     */
    private record BookOffer(ItemStack book, Holder<Enchantment> enchantment, int level, int emeralds,
                             int currentEmeralds, int villagerIndex, MerchantOffer sourceOffer) {
    }

    private record OfferSource(ItemStack storedStack, EasyVillagerEntity villager) {
    }

    /**
     * Presents one stored villager as a merchant and writes its state back into its stored stack
     * after each trade and on close.
     */
    private final class LibraryAutoRollMerchant implements Merchant, LibraryMerchantControl {
        private final EasyVillagerEntity villager;
        private final ItemStack storedStack;
        private final Level level;
        private Player tradingPlayer;

        private LibraryAutoRollMerchant(EasyVillagerEntity villager, ItemStack storedStack, Level level) {
            this.villager = villager;
            this.storedStack = storedStack;
            this.level = level;
        }

        @Override
        public void setTradingPlayer(Player player) {
            // The player is set on the villager first. On close its discounts are cleared before
            // it is written into the stack, so no player's prices are saved.
            tradingPlayer = player;
            villager.setTradingPlayer(player);
            if (player == null) {
                resetSpecialPrices(villager);
                VillagerData.applyToItem(storedStack, villager);
                if (activeAutoRollMerchant == this) {
                    activeAutoRollMerchant = null;
                }
                refreshSummaries();
                setChanged();
            }
        }

        @Override
        public Player getTradingPlayer() {
            return tradingPlayer;
        }

        @Override
        public MerchantOffers getOffers() {
            return villager.getOffers();
        }

        @Override
        public void overrideOffers(MerchantOffers offers) {
            villager.overrideOffers(offers);
        }

        @Override
        public void notifyTrade(MerchantOffer offer) {
            // The villager handles the trade first, then the stack and catalogue catch up.
            villager.notifyTrade(offer);
            VillagerData.applyToItem(storedStack, villager);
            refreshSummaries();
            setChanged();
        }

        @Override
        public void notifyTradeUpdated(ItemStack stack) {
        }

        @Override
        public int getVillagerXp() {
            return villager.getVillagerXp();
        }

        @Override
        public void overrideXp(int xp) {
            villager.setVillagerXp(xp);
        }

        @Override
        public boolean showProgressBar() {
            return villager.showProgressBar();
        }

        @Override
        public SoundEvent getNotifyTradeSound() {
            return villager.getNotifyTradeSound();
        }

        @Override
        public boolean isClientSide() {
            return level.isClientSide;
        }

        /** Sets the library's roll target and tells the trading player on success. */
        @Override
        public boolean easyVillagersLibrary$setRollTargetByRawId(int rawRegistryId) {
            // On success only the trading server player is told; a failed target change sends
            // nothing.
            boolean changed = setRollTargetByRawId(rawRegistryId);
            if (changed && tradingPlayer instanceof ServerPlayer player) {
                player.displayClientMessage(Component.literal("Auto-roll target set"), true);
            }
            return changed;
        }

        /** The auto-roll merchant supports neither opening the roller nor archive edits. */
        @Override
        public boolean easyVillagersLibrary$openActiveRoller(Player player) {
            return false;
        }

        @Override
        public boolean easyVillagersLibrary$removeDrawerVillager(Player player, int displayIndex) {
            return false;
        }

        @Override
        public boolean easyVillagersLibrary$insertDrawerVillager(Player player, ItemStack stack) {
            return false;
        }
    }

    /**
     * Presents the pooled book offers of many villagers as one merchant, routing each trade to the
     * villager that owns the offer.
     */
    private final class LibraryBookMerchant implements Merchant, LibraryMerchantControl {
        private MerchantOffers offers;
        // Maps each shared offer to the stored villager stack and entity it came from.
        private final Map<MerchantOffer, OfferSource> sourceByOffer;
        private final List<Integer> offerVillagerIndices;
        private final Level level;
        private Player tradingPlayer;

        private LibraryBookMerchant(MerchantOffers offers, Map<MerchantOffer, OfferSource> sourceByOffer,
                                    List<Integer> offerVillagerIndices, Level level) {
            this.offers = offers;
            this.sourceByOffer = sourceByOffer;
            // Copied, so later edits to the caller's list do not change the indices sent to the
            // client.
            this.offerVillagerIndices = new ArrayList<>(offerVillagerIndices);
            this.level = level;
        }

        @Override
        public void setTradingPlayer(Player player) {
            // Every source villager gets the player, so each one counts as trading while the
            // market is open.
            tradingPlayer = player;
            for (OfferSource source : sourceByOffer.values()) {
                source.villager().setTradingPlayer(player);
            }
            if (player == null) {
                // On close, discounts are cleared before saving, then the sources are written back
                // and the library's reference to this merchant is released.
                for (OfferSource source : sourceByOffer.values()) {
                    resetSpecialPrices(source.villager());
                }
                persistSources();
                if (activeBookMerchant == this) {
                    activeBookMerchant = null;
                }
            }
        }

        @Override
        public Player getTradingPlayer() {
            return tradingPlayer;
        }

        @Override
        public MerchantOffers getOffers() {
            return offers;
        }

        @Override
        public void overrideOffers(MerchantOffers offers) {
            this.offers = offers;
        }

        @Override
        public void notifyTrade(MerchantOffer offer) {
            // Offers are looked up by object identity; an offer with no recorded source is
            // ignored.
            OfferSource source = sourceByOffer.get(offer);
            if (source == null) {
                return;
            }
            source.villager().notifyTrade(offer);
            persistVillager(source.storedStack(), source.villager());
            refreshSummaries();
            setChanged();
            if (tradingPlayer instanceof ServerPlayer player) {
                // The full list is resent so the client sees updated uses and prices after the
                // trade.
                player.sendMerchantOffers(player.containerMenu.containerId, offers, 1, 0, false, true);
            }
        }

        @Override
        public void notifyTradeUpdated(ItemStack stack) {
        }

        @Override
        public int getVillagerXp() {
            // A pooled market has no single villager, so it reports no XP and hides the progress
            // bar.
            return 0;
        }

        @Override
        public void overrideXp(int xp) {
        }

        @Override
        public boolean showProgressBar() {
            return false;
        }

        @Override
        public SoundEvent getNotifyTradeSound() {
            return SoundEvents.VILLAGER_YES;
        }

        @Override
        public boolean isClientSide() {
            return level.isClientSide;
        }

        /** Sets the library's roll target and resends the view state on success. */
        @Override
        public boolean easyVillagersLibrary$setRollTargetByRawId(int rawRegistryId) {
            boolean changed = setRollTargetByRawId(rawRegistryId);
            if (changed && tradingPlayer != null) {
                sendViewState(tradingPlayer);
            }
            return changed;
        }

        /** Opens this library's current roll villager through Easy Villagers' normal trading screen. */
        @Override
        public boolean easyVillagersLibrary$openActiveRoller(Player player) {
            return openActiveRollVillagerTrade(player);
        }

        /** Removes the archived villager at the given index and hands it to the player. */
        @Override
        public boolean easyVillagersLibrary$removeDrawerVillager(Player player, int displayIndex) {
            return removeDrawerVillager(player, displayIndex);
        }

        /** Moves one of the player's matching villager items into the archive. */
        @Override
        public boolean easyVillagersLibrary$insertDrawerVillager(Player player, ItemStack stack) {
            return insertDrawerVillager(player, stack);
        }

        private void sendViewState(Player player) {
            if (!(player instanceof ServerPlayer serverPlayer)) {
                return;
            }

            // Only the container id and the villager index of each offer carry data; the other
            // payload fields are empty or zero.
            PacketDistributor.sendToPlayer(serverPlayer, new LibraryMerchantViewPayload(
                    serverPlayer.containerMenu.containerId,
                    List.of(),
                    offerVillagerIndices,
                    ItemStack.EMPTY,
                    ItemStack.EMPTY,
                    0,
                    List.of()
            ));
        }

        private void sendViewStateToTradingPlayer() {
            if (tradingPlayer != null) {
                sendViewState(tradingPlayer);
            }
        }

        /**
         * Releases and saves the current sources, re-applies the player's prices, and rebuilds the
         * offers in place. Clearing the existing MerchantOffers instead of replacing it keeps the
         * object that getOffers already returned.
         */
        private void refreshMarket() {
            for (OfferSource source : sourceByOffer.values()) {
                source.villager().setTradingPlayer(null);
                resetSpecialPrices(source.villager());
                persistVillager(source.storedStack(), source.villager());
            }
            preparePricesFor(tradingPlayer);
            offers.clear();
            sourceByOffer.clear();
            offerVillagerIndices.clear();
            for (BookOffer book : collectHighestBookOffers(level)) {
                ItemStack stored = villagers.get(book.villagerIndex());
                EasyVillagerEntity entity = storedVillager(stored);
                if (entity == null) {
                    continue;
                }
                offers.add(book.sourceOffer());
                sourceByOffer.put(book.sourceOffer(), new OfferSource(stored, entity));
                offerVillagerIndices.add(book.villagerIndex());
                entity.setTradingPlayer(tradingPlayer);
            }
            if (tradingPlayer instanceof ServerPlayer player) {
                player.sendMerchantOffers(player.containerMenu.containerId, offers, 1, 0, false, true);
                sendViewState(player);
            }
        }

        /**
         * Writes every source villager back into its stored stack, then refreshes the catalogue
         * once.
         */
        private void persistSources() {
            for (OfferSource source : sourceByOffer.values()) {
                persistVillager(source.storedStack(), source.villager());
            }
            refreshSummaries();
            setChanged();
        }
    }

    /**
     * Compares books by registry id string and level, not by holder object. Holders without a
     * registry key all fall under "unknown".
     */
    private record BookKey(String enchantmentId, int level) {
        static BookKey of(Holder<Enchantment> enchantment, int level) {
            return new BookKey(enchantment.unwrapKey().map(key -> key.location().toString()).orElse("unknown"), level);
        }
    }
}
