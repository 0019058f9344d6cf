/*
 * Extends the vanilla merchant menu with two extra areas: a paged archive of villager items stored
 * in the library block entity, and a second trading panel that trades with the villager in the
 * library's workstation slot. On the server, `library` is non-null. There, `ArchiveContainer` and
 * `WorkstationContainer` read and write the block entity directly, and `broadcastChanges` re-syncs
 * the market, reattaches the workstation villager and pushes a `LibraryTraderViewPayload` when
 * offers change. The client constructor passes a null library, so the client keeps plain
 * containers and copies trader state from those payloads in `applyTraderView`. Roll progress
 * arrives through `startTraderRoll`, `updateTraderRoll` and `finishSingleRoll`, each of which
 * pushes a fresh view.
 */
package dev.marc.easyvillagerslibrary.menu;

import de.maxhenkel.easyvillagers.entity.EasyVillagerEntity;
import de.maxhenkel.easyvillagers.items.ModItems;

import dev.marc.easyvillagerslibrary.blockentity.EnchantmentLibraryBlockEntity;
import dev.marc.easyvillagerslibrary.mixin.LibrarySlotPositionAccess;
import dev.marc.easyvillagerslibrary.network.LibraryTraderViewPayload;
import dev.marc.easyvillagerslibrary.registry.LibraryRegistries;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.npc.ClientSideMerchant;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.DataSlot;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.MerchantContainer;
import net.minecraft.world.inventory.MerchantMenu;
import net.minecraft.world.inventory.MerchantResultSlot;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.ItemCost;
import net.minecraft.world.item.trading.Merchant;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Slot indices are fixed by the order slots are added. The superclass adds 0–2 for the vanilla
 * trade, then 3–38 for the player inventory. This class adds 39–65 for the archive, 66–68 for the
 * trader panel and 69 for the workstation.
 */
public final class LibraryMarketMenu extends MerchantMenu {
	/**
	 * 3 vanilla trade slots plus 36 player inventory slots give 39.
	 */
	public static final int ARCHIVE_START = 39;
	public static final int PAGE_SIZE = 27;
	/**
	 * Button ids: 0 and 1 step through pages, and 2 + n jumps to page n, so button 4 selects page
	 * 2.
	 */
	public static final int PAGE_PREVIOUS = 0;
	public static final int PAGE_NEXT = 1;
	public static final int PAGE_SELECT_OFFSET = 2;
	/**
	 * 39 + 27 archive slots gives 66; the worker slot follows the three trader slots at 69.
	 */
	public static final int TRADER_START = 66;
	public static final int WORKER_SLOT = 69;
	private final EnchantmentLibraryBlockEntity library;
	private final SimpleContainer archive;
	/**
	 * Both values are registered as data slots, so the client's page display follows the server.
	 */
	private final DataSlot page = DataSlot.standalone();
	private final DataSlot pages = DataSlot.standalone();
	/**
	 * Last archive revision seen from the library; a mismatch triggers `refreshArchiveMarket`.
	 */
	private int revision;
	private boolean drawerOpen;
	private final Player owner;
	private final ClientSideMerchant panelMerchant;
	private final MerchantContainer panelTrade;
	private EasyVillagerEntity activePanelVillager;
	private final SimpleContainer workerInput;
	private boolean traderPanelOpen;
	private boolean autoWaiting;
	private ItemStack panelVillager = ItemStack.EMPTY;
	private ItemStack matchedBook = ItemStack.EMPTY;
	private String rollStatus = "Insert a villager, or add fresh villagers to the Library.";
	private boolean rolling;
	private int rollAttempts;
	private int rollRevision;
	private int panelSelection = -1;
	/**
	 * Hash of the trader offers from the last `broadcastChanges`, used to send a view only when
	 * offers changed.
	 */
	private int panelFingerprint;
	/**
	 * Returned on the server while no valid villager is attached, so the panel shows no offers
	 * rather than stale ones.
	 */
	private final MerchantOffers emptyTraderOffers = new MerchantOffers();
	private int panelYOffset;

	/**
	 * Client-side constructor: with no library, the archive and workstation are plain containers
	 * filled by menu sync.
	 */
	public LibraryMarketMenu(final int id, final Inventory inventory) {
		this(id, inventory, new ClientSideMerchant(inventory.player), null);
	}

	public LibraryMarketMenu(final int id, final Inventory inventory, final Merchant merchant, final EnchantmentLibraryBlockEntity library) {
		super(id, inventory, merchant);
		this.library = library;
		owner = inventory.player;
		// Trade logic is delegated to the workstation villager only while `rollerVillager()` still
		// confirms it; otherwise the stock client merchant behaviour is used.
		panelMerchant = new ClientSideMerchant(owner) {
			@Override
			public MerchantOffers getOffers() {
				// With no library this is the client, whose offers come from `overrideOffers` in
				// `applyTraderView`.
				return library == null ? super.getOffers()
					: rollerVillager() == null ? emptyTraderOffers : activePanelVillager.getOffers();
			}

			@Override
			public void notifyTrade(final MerchantOffer offer) {
				if (rollerVillager() != null) {
					activePanelVillager.notifyTrade(offer);
				}
			}

			@Override
			public int getVillagerXp() {
				return rollerVillager() == null ? super.getVillagerXp() : activePanelVillager.getVillagerXp();
			}

			@Override
			public void overrideXp(final int xp) {
				if (rollerVillager() != null) {
					activePanelVillager.overrideXp(xp);
					// Saves the workstation so that XP gained through this panel is stored with
					// the villager item.
					saveRoller();
				} else {
					super.overrideXp(xp);
				}
			}
		};
		panelTrade = new MerchantContainer(panelMerchant);
		// On the server the 27 slots are a window onto the library's archive at the current page.
		archive = library == null ? new SimpleContainer(PAGE_SIZE) : new ArchiveContainer();
		addDataSlot(page);
		addDataSlot(pages);
		// A 3×9 grid at x = 288 + 18·column, y = 28 + 18·row, which takes indices 39–65.
		for (int row = 0; row < 3; row++) {
			for (int column = 0; column < 9; column++) {
				addSlot(new Slot(archive, row * 9 + column, 288 + column * 18, 28 + row * 18) {
					@Override
					public boolean mayPlace(final ItemStack stack) {
						return stack.is(ModItems.VILLAGER.get());
					}

					@Override
					public int getMaxStackSize() {
						return 1;
					}

					@Override
					public boolean isActive() {
						// Always active on the server; on the client, active only while the drawer
						// is shown.
						return library != null || drawerOpen;
					}
				});
			}
		}
		// Slots 66 and 67 are the panel's payment inputs and 68 its result, all backed by
		// `panelTrade`.
		addSlot(new Slot(panelTrade, 0, 395, 58) {
			@Override
			public boolean mayPlace(final ItemStack stack) {
				return panelAvailable();
			}

			@Override
			public boolean mayPickup(final Player player) {
				return panelAvailable();
			}

			@Override
			public boolean isActive() {
				return traderPanelOpen;
			}
		});
		addSlot(new Slot(panelTrade, 1, 421, 58) {
			@Override
			public boolean mayPlace(final ItemStack stack) {
				return panelAvailable();
			}

			@Override
			public boolean mayPickup(final Player player) {
				return panelAvailable();
			}

			@Override
			public boolean isActive() {
				return traderPanelOpen;
			}
		});
		addSlot(new MerchantResultSlot(owner, panelMerchant, panelTrade, 2, 479, 58) {
			@Override
			public boolean mayPickup(final Player player) {
				// The result can't be taken while a roll is in progress.
				return panelAvailable() && !rolling;
			}

			@Override
			public boolean isActive() {
				return traderPanelOpen;
			}
		});
		workerInput = library == null ? new SimpleContainer(1) : new WorkstationContainer();
		addSlot(new Slot(workerInput, 0, 393, 32) {
			@Override
			public boolean mayPlace(final ItemStack stack) {
				return stack.is(ModItems.VILLAGER.get());
			}

			@Override
			public int getMaxStackSize() {
				return 1;
			}

			@Override
			public boolean isActive() {
				return traderPanelOpen;
			}
		});
		updatePageCount();
		// Starts from the library's current revision, so the first broadcast doesn't return
		// payments needlessly.
		revision = library == null ? 0 : library.archiveRevision();
	}

	@Override
	public MenuType<?> getType() {
		return LibraryRegistries.LIBRARY_MARKET_MENU.get();
	}

	public int archivePage() {
		return page.get();
	}

	public int archivePages() {
		// Never below 1, since `pages` stays 0 until synced on the client.
		return Math.max(1, pages.get());
	}

	public void setDrawerOpen(final boolean open) {
		drawerOpen = open;
	}

	public void setTraderPanelOpen(final boolean open) {
		traderPanelOpen = open;
	}

	/**
	 * Shifts the four panel slots vertically through the mixin accessor: trade slots at 58 +
	 * offset, worker slot at 32 + offset.
	 */
	public void positionTraderSlots(final int yOffset) {
		panelYOffset = yOffset;
		for (int index = TRADER_START; index < WORKER_SLOT; index++) {
			((LibrarySlotPositionAccess) slots.get(index)).easyVillagersLibrary$setY(58 + yOffset);
		}
		((LibrarySlotPositionAccess) slots.get(WORKER_SLOT)).easyVillagersLibrary$setY(32 + yOffset);
	}

	public int panelYOffset() {
		return panelYOffset;
	}

	public MerchantOffers traderOffers() {
		return panelMerchant.getOffers();
	}

	public ItemStack traderVillager() {
		return panelVillager;
	}

	public int traderSelection() {
		return panelSelection;
	}

	public boolean isRolling() {
		return rolling;
	}

	public int rollAttempts() {
		return rollAttempts;
	}

	public int rollRevision() {
		return rollRevision;
	}

	public ItemStack matchedBook() {
		return matchedBook;
	}

	public String rollStatus() {
		return rollStatus;
	}

	public boolean panelAvailable() {
		// The client relies on the synced villager stack; the server requires a live attached
		// villager.
		return traderPanelOpen && (library == null ? !panelVillager.isEmpty() : rollerVillager() != null);
	}

	public EasyVillagerEntity rollerVillager() {
		// The cached villager counts only if the library still exists, it is still the library's
		// workstation entity and this player is still its trader; otherwise null.
		return library != null && !library.isRemoved() && activePanelVillager != null && library.workstationEntity() == activePanelVillager
			&& activePanelVillager.getTradingPlayer() == owner ? activePanelVillager : null;
	}

	public void openTraderPanel() {
		if (library == null) {
			return;
		}
		traderPanelOpen = true;
		// When the workstation is empty and no fresh villager could be borrowed, `refreshTrader`
		// keeps retrying the borrow on later broadcasts.
		autoWaiting = library.workstationItem().isEmpty() && !library.borrowFreshWorkstation();
		refreshArchiveMarket();
		refreshTrader();
		sendTraderView();
	}

	public void closeTraderPanel() {
		if (library == null) {
			return;
		}
		traderPanelOpen = false;
		autoWaiting = false;
		// Detaching first hands back payments and saves the villager before it goes back to the
		// archive.
		detachTrader();
		library.returnWorkstationToArchive();
		refreshArchiveMarket();
		sendTraderView();
		// Calls `MerchantMenu`'s version directly, bypassing this class's override.
		super.broadcastChanges();
	}

	private void refreshTrader() {
		if (!traderPanelOpen || library == null) {
			return;
		}
		// An already attached and still valid villager is kept as is.
		if (rollerVillager() != null) {
			return;
		}
		if (autoWaiting && library.workstationItem().isEmpty() && library.borrowFreshWorkstation()) {
			autoWaiting = false;
			refreshArchiveMarket();
		}
		// Clears any stale attachment before binding whichever villager the workstation now holds.
		detachTrader();
		final EasyVillagerEntity villager = library.workstationEntity();
		if (villager == null) {
			return;
		}
		activePanelVillager = villager;
		villager.setTradingPlayer(owner);
		EnchantmentLibraryBlockEntity.applyPlayerPrices(villager, owner);
		panelVillager = library.workstationItem().copy();
		// Preselects the first offer if there is one; the selection hint is clamped to 0 for the
		// empty case.
		panelSelection = villager.getOffers().isEmpty() ? -1 : 0;
		panelTrade.setSelectionHint(Math.max(0, panelSelection));
		rollStatus = "Roll once, or choose a book for Auto-roll.";
	}

	private void returnTraderPayments() {
		if (library == null) {
			return;
		}
		for (int slot = 0; slot < 2; slot++) {
			final ItemStack payment = panelTrade.removeItemNoUpdate(slot);
			if (!payment.isEmpty()) {
				// Payments are dropped in the world when the player is dead or disconnected, and
				// otherwise placed back into the inventory.
				if (!owner.isAlive() || owner instanceof final ServerPlayer server && server.hasDisconnected()) {
					owner.drop(payment, false);
				} else {
					owner.getInventory().placeItemBackInInventory(payment);
				}
			}
		}
		panelTrade.setItem(2, ItemStack.EMPTY);
		panelTrade.updateSellItem();
	}

	public void saveRoller() {
		if (library != null) {
			library.saveWorkstation();
		}
	}

	private void detachTrader() {
		returnTraderPayments();
		// Villager state is touched only if this player is still its trader, so another player's
		// trading session isn't disturbed.
		if (activePanelVillager != null && activePanelVillager.getTradingPlayer() == owner) {
			saveRoller();
			for (final MerchantOffer offer : activePanelVillager.getOffers()) {
				// Clears the per-offer price adjustment applied for this player.
				offer.resetSpecialPriceDiff();
			}
			activePanelVillager.setTradingPlayer(null);
		}
		activePanelVillager = null;
		panelVillager = ItemStack.EMPTY;
		panelSelection = -1;
		rolling = false;
		rollStatus = "Insert a villager, or add fresh villagers to the Library.";
	}

	public void selectTraderOffer(final int index) {
		// Ignored during a roll, without a villager, or for an out-of-range index.
		if (!panelAvailable() || rolling || index < 0 || index >= traderOffers().size()) {
			return;
		}
		panelSelection = index;
		// Old payments go back first, so the new offer's costs fill empty slots.
		returnTraderPayments();
		panelTrade.setSelectionHint(index);
		final MerchantOffer offer = traderOffers().get(index);
		fillTraderPayment(0, offer.getItemCostA());
		offer.getItemCostB().ifPresent(cost -> fillTraderPayment(1, cost));
		panelTrade.updateSellItem();
		if (library != null) {
			sendTraderView();
			super.broadcastChanges();
		}
	}

	private void fillTraderPayment(final int slot, final ItemCost cost) {
		// Pulls matching stacks from the player's inventory slots into the payment slot.
		for (int index = 3; index < ARCHIVE_START; index++) {
			// Scans slots 3–38 and merges only stacks identical in item and components. Example:
			// payment 40, inventory stack 30, maximum 64 gives moved = min(24, 30) = 24, so the
			// payment becomes 64 and 6 stay behind.
			final ItemStack stack = slots.get(index).getItem();
			if (stack.isEmpty() || !cost.test(stack)) {
				continue;
			}
			final ItemStack payment = panelTrade.getItem(slot);
			if (payment.isEmpty() || ItemStack.isSameItemSameComponents(payment, stack)) {
				final int moved = Math.min(stack.getMaxStackSize() - payment.getCount(), stack.getCount());
				panelTrade.setItem(slot, stack.copyWithCount(payment.getCount() + moved));
				stack.shrink(moved);
				slots.get(index).setChanged();
			}
		}
	}

	public void startTraderRoll() {
		// Payments are cleared so nothing sits in the inputs while the villager's offers are
		// rerolled.
		returnTraderPayments();
		rolling = true;
		rollAttempts = 0;
		rollStatus = "Rolling...";
		sendTraderView();
	}

	/**
	 * A single roll counts as one finished attempt with no match, and selects the first new offer
	 * if any.
	 */
	public void finishSingleRoll() {
		panelSelection = traderOffers().isEmpty() ? -1 : 0;
		matchedBook = ItemStack.EMPTY;
		panelTrade.setSelectionHint(Math.max(0, panelSelection));
		updateTraderRoll(1, true, -1, "Rolled once.");
	}

	/**
	 * A `found` index within the offers selects that offer, copies its result as the matched book,
	 * bumps `rollRevision` and saves the villager; -1 means no match.
	 */
	public void updateTraderRoll(final int attempts, final boolean finished, final int found, final String status) {
		rolling = !finished;
		rollAttempts = attempts;
		rollStatus = status;
		if (finished && found >= 0 && found < traderOffers().size()) {
			panelSelection = found;
			matchedBook = traderOffers().get(found).getResult().copy();
			rollRevision++;
			panelTrade.setSelectionHint(found);
			saveRoller();
		}
		sendTraderView();
		super.broadcastChanges();
	}

	private void sendTraderView() {
		if (library != null) {
			// Re-reads the workstation item so the view reflects the stored villager.
			panelVillager = library.workstationItem().copy();
		}
		if (owner instanceof final ServerPlayer server && library != null) {
			PacketDistributor.sendToPlayer(server, new LibraryTraderViewPayload(containerId, panelVillager, traderOffers(), panelSelection,
				rolling, rollAttempts, rollRevision, matchedBook, rollStatus));
		}
	}

	/**
	 * Client only: the server returns immediately.
	 */
	public void applyTraderView(final LibraryTraderViewPayload view) {
		if (library != null) {
			return;
		}
		panelVillager = view.villager();
		panelMerchant.overrideOffers(view.offers());
		panelSelection = view.selectedOffer();
		rolling = view.rolling();
		rollAttempts = view.attempts();
		rollRevision = view.resultRevision();
		matchedBook = view.matchedBook();
		rollStatus = view.status();
		panelTrade.setSelectionHint(Math.max(0, panelSelection));
	}

	private void updatePageCount() {
		if (library == null) {
			return;
		}
		// Integer division plus one: 26 villagers give 1 page, 27 give 2. The current page is then
		// clamped into range.
		pages.set(library.archiveSize() / PAGE_SIZE + 1);
		page.set(Math.clamp(page.get(), 0, pages.get() - 1));
	}

	@Override
	public boolean clickMenuButton(final Player player, final int button) {
		if (library == null || !stillValid(player)) {
			return false;
		}
		// Recounts pages first, so clamping uses the current archive size.
		updatePageCount();
		if (button == PAGE_PREVIOUS || button == PAGE_NEXT) {
			// Steps clamp at the ends: with 3 pages on page 2, NEXT gives clamp(3, 0, 2) = 2.
			page.set(Math.clamp(page.get() + (button == PAGE_NEXT ? 1 : -1), 0, archivePages() - 1));
		} else if (button >= PAGE_SELECT_OFFSET && button - PAGE_SELECT_OFFSET < archivePages()) {
			page.set(button - PAGE_SELECT_OFFSET);
		} else {
			return false;
		}
		broadcastChanges();
		return true;
	}

	@Override
	public boolean stillValid(final Player player) {
		// The library must still exist and be within 8 blocks (8² = 64) of the player.
		return super.stillValid(player) && (library == null || (!library.isRemoved()
			&& player.distanceToSqr(library.getBlockPos().getCenter()) <= 64D));
	}

	@Override
	public void broadcastChanges() {
		refreshArchiveMarket();
		if (library != null && traderPanelOpen) {
			refreshTrader();
			// Seeded with the list's identity so a replaced offer list registers as a change. Each
			// offer then folds in its uses and first-cost count, multiplying by 31.
			int fingerprint = System.identityHashCode(traderOffers());
			for (final MerchantOffer offer : traderOffers()) {
				fingerprint = fingerprint * 31 + offer.getUses() + offer.getCostA().getCount();
			}
			if (fingerprint != panelFingerprint) {
				panelFingerprint = fingerprint;
				saveRoller();
				sendTraderView();
			}
		}
		super.broadcastChanges();
	}

	private void refreshArchiveMarket() {
		if (library != null && revision != library.archiveRevision()) {
			// When the library's archive has changed, the vanilla payment slots 0 and 1 are
			// emptied back to `library.marketPlayer()` before the market offers are rebuilt.
			for (int slot = 0; slot < 2; slot++) {
				final ItemStack payment = slots.get(slot).getItem();
				if (!payment.isEmpty()) {
					final Player player = library.marketPlayer();
					slots.get(slot).set(ItemStack.EMPTY);
					if (player != null) {
						player.getInventory().placeItemBackInInventory(payment);
					}
				}
			}
			library.refreshOpenMarket();
			revision = library.archiveRevision();
			updatePageCount();
		}
	}

	@Override
	public ItemStack quickMoveStack(final Player player, final int index) {
		if (index < 0 || index >= slots.size()) {
			return ItemStack.EMPTY;
		}
		final Slot slot = slots.get(index);
		if (!slot.hasItem()) {
			return ItemStack.EMPTY;
		}
		final ItemStack stack = slot.getItem();
		final ItemStack original = stack.copy();
		// Villager items from the player inventory go to the workstation or, via `addVillager`,
		// one at a time into the archive until it refuses.
		if (index < ARCHIVE_START && index >= 3 && stack.is(ModItems.VILLAGER.get())) {
			if (library == null) {
				return ItemStack.EMPTY;
			}
			// Villagers go to the empty workstation while the trader panel is open, otherwise into the archive.
			if (traderPanelOpen && library.workstationItem().isEmpty()) {
				if (!moveItemStackTo(stack, WORKER_SLOT, WORKER_SLOT + 1, false)) {
					return ItemStack.EMPTY;
				}
			} else {
				while (!stack.isEmpty() && library.addVillager(stack)) {
					stack.shrink(1);
				}
			}
		} else if (index == 2 || index == 68) {
			if (!moveItemStackTo(stack, 3, ARCHIVE_START, true)) {
				return ItemStack.EMPTY;
			}
			slot.onQuickCraft(stack, original);
			if (!player.level().isClientSide) {
				player.level().playSound(null, player.blockPosition(), SoundEvents.VILLAGER_YES, SoundSource.NEUTRAL, 1F, 1F);
			}
		} else if (index < ARCHIVE_START && index >= 2) {
			if (index < 30) {
				if (!moveItemStackTo(stack, 30, ARCHIVE_START, false)) {
					return ItemStack.EMPTY;
				}
			} else if (!moveItemStackTo(stack, 3, 30, false)) {
				return ItemStack.EMPTY;
			}
		} else if (!moveItemStackTo(stack, 3, ARCHIVE_START, false)) {
			return ItemStack.EMPTY;
		}
		if (stack.isEmpty()) {
			slot.setByPlayer(ItemStack.EMPTY);
		} else {
			slot.setChanged();
		}
		// Nothing moved, so EMPTY is returned to stop further attempts.
		if (stack.getCount() == original.getCount()) {
			return ItemStack.EMPTY;
		}
		slot.onTake(player, stack);
		return original;
	}

	@Override
	public void removed(final Player player) {
		if (library != null) {
			// The same teardown as `closeTraderPanel`, run whenever the menu closes.
			detachTrader();
			library.returnWorkstationToArchive();
		}
		super.removed(player);
	}

	/**
	 * Exposes 27 entries of the library's archive at the current page. `absolute` maps page 2,
	 * slot 5 to 2·27 + 5 = 59.
	 */
	private final class ArchiveContainer extends SimpleContainer {
		private ArchiveContainer() {
			super(PAGE_SIZE);
		}

		private int absolute(final int slot) {
			return page.get() * PAGE_SIZE + slot;
		}

		@Override
		public ItemStack getItem(final int slot) {
			return library.archiveItem(absolute(slot));
		}

		@Override
		public void setItem(final int slot, final ItemStack stack) {
			library.setArchiveItem(absolute(slot), stack);
		}

		@Override
		public ItemStack removeItem(final int slot, final int count) {
			final ItemStack stored = getItem(slot);
			if (stored.isEmpty()) {
				return ItemStack.EMPTY;
			}
			// Splits off the requested count, then writes the remainder back through the library.
			final ItemStack removed = stored.split(count);
			setItem(slot, stored);
			return removed;
		}

		@Override
		public ItemStack removeItemNoUpdate(final int slot) {
			final ItemStack removed = getItem(slot);
			setItem(slot, ItemStack.EMPTY);
			return removed;
		}

		@Override
		public void setChanged() {
			library.archiveChanged();
		}

		@Override
		public boolean canPlaceItem(final int slot, final ItemStack stack) {
			return stack.is(ModItems.VILLAGER.get());
		}

		@Override
		public boolean stillValid(final Player player) {
			return LibraryMarketMenu.this.stillValid(player);
		}
	}

	/**
	 * A single slot whose contents live in the library's workstation.
	 */
	private final class WorkstationContainer extends SimpleContainer {
		private WorkstationContainer() {
			super(1);
		}

		@Override
		public ItemStack getItem(final int slot) {
			return library.workstationItem();
		}

		@Override
		public void setItem(final int slot, final ItemStack stack) {
			autoWaiting = false;
			// Only a different stack instance detaches the trader; re-setting the same stack keeps
			// the attachment.
			if (library.workstationItem() != stack) {
				detachTrader();
			}
			library.setWorkstationItem(stack);
		}

		@Override
		public ItemStack removeItem(final int slot, final int count) {
			autoWaiting = false;
			// Detaching and saving before removal means payments are returned and the villager's
			// state is written into the stack that leaves.
			detachTrader();
			library.saveWorkstation();
			final ItemStack stored = getItem(slot);
			final ItemStack removed = stored.split(count);
			library.setWorkstationItem(stored.isEmpty() ? ItemStack.EMPTY : stored);
			return removed;
		}

		@Override
		public ItemStack removeItemNoUpdate(final int slot) {
			autoWaiting = false;
			detachTrader();
			library.saveWorkstation();
			final ItemStack removed = getItem(slot);
			library.setWorkstationItem(ItemStack.EMPTY);
			return removed;
		}

		@Override
		public void setChanged() {
			library.saveWorkstation();
		}

		@Override
		public boolean canPlaceItem(final int slot, final ItemStack stack) {
			return stack.is(ModItems.VILLAGER.get());
		}

		@Override
		public boolean stillValid(final Player player) {
			return LibraryMarketMenu.this.stillValid(player);
		}
	}
}
