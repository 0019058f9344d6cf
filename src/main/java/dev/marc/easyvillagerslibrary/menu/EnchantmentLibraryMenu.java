/*
 * Container menu for the enchantment library block. The server builds it from the block entity's
 * containers; the client builds it with empty placeholders and gets their contents and three
 * synced ints (page, catalogue view and pending roll villagers). Slot order sets every index
 * constant: hidden book slots, villager summary slots, the roll target, hidden workstation slots,
 * then the player inventory. Button ids and clicks on the fixed slots go to the block entity. The
 * slots never allow picking up or placing items, so only the block entity changes library
 * contents.
 */
package dev.marc.easyvillagerslibrary.menu;

import dev.marc.easyvillagerslibrary.blockentity.EnchantmentLibraryBlockEntity;
import dev.marc.easyvillagerslibrary.registry.LibraryRegistries;

import java.util.function.BooleanSupplier;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.DataSlot;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public final class EnchantmentLibraryMenu extends AbstractContainerMenu {
    public static final int OPEN_BOOK_MARKET_BUTTON = 3;
    public static final int OPEN_ACTIVE_ROLLER_BUTTON = 4;
    public static final int INSERT_CARRIED_VILLAGER_BUTTON = 5;
    /**
     * Slot index constants depend on the order of addSlot calls: VILLAGER_SLOT_START must equal
     * BOOK_TRADE_ROWS, and ROLL_TARGET_SLOT must equal VILLAGER_SLOT_START plus SUMMARY_SLOTS.
     */
    private static final int BOOK_SLOT_START = 0;
    private static final int VILLAGER_SLOT_START = 5;
    private static final int ROLL_TARGET_SLOT = 50;
    private static final int ROLL_WORKSTATION_SLOT_START = 51;
    /**
     * Room for one villager preview plus three slots (cost A, cost B, result) per offer row; 51 +
     * 16 gives PLAYER_SLOT_START 67.
     */
    private static final int ROLL_WORKSTATION_SLOTS = 16;
    private static final int PLAYER_SLOT_START = 67;
    private final Container summaries;
    private final EnchantmentLibraryBlockEntity library;
    private final DataSlot page = DataSlot.standalone();
    private final DataSlot catalogueView = DataSlot.standalone();
    private final DataSlot pendingRollVillagers = DataSlot.standalone();

    public EnchantmentLibraryMenu(final int containerId, final Inventory playerInventory) {
        // Client-side constructor: there is no block entity, so empty containers of the right
        // sizes stand in until the server syncs slot contents.
        this(containerId, playerInventory, null, new SimpleContainer(EnchantmentLibraryBlockEntity.SUMMARY_SLOTS), new SimpleContainer(1), new SimpleContainer(ROLL_WORKSTATION_SLOTS));
    }

    public EnchantmentLibraryMenu(
            final int containerId,
            final Inventory playerInventory,
            final EnchantmentLibraryBlockEntity library) {
        this(
                containerId,
                playerInventory,
                library,
                library.summaries(),
                library.rollTargetPreview(),
                library.rollWorkstation());
    }

    private EnchantmentLibraryMenu(
            final int containerId,
            final Inventory playerInventory,
            final EnchantmentLibraryBlockEntity library,
            final Container summaries,
            final Container rollTarget,
            final Container rollWorkstation) {
        // The client and server both pass through this constructor, so data slots and regular
        // slots are registered in the same order on each side, which syncing by index needs.
        super(LibraryRegistries.ENCHANTMENT_LIBRARY_MENU.get(), containerId);
        this.summaries = summaries;
        this.library = library;
        addDataSlot(page);
        addDataSlot(catalogueView);
        addDataSlot(pendingRollVillagers);
        // Only the server has a library to seed the data slots from; the client gets the values
        // from sync.
        if (library != null) {
            page.set(library.summaryPage());
            catalogueView.set(library.catalogueViewId());
            pendingRollVillagers.set(library.pendingRollVillagerCount());
        }
        checkContainerSize(
                summaries,
                EnchantmentLibraryBlockEntity.SUMMARY_SLOTS);
        // Book slots are never rendered; they only receive clicks.
        for (int row = 0; row < EnchantmentLibraryBlockEntity.BOOK_TRADE_ROWS; row++) {
            // Book slots point at the first BOOK_TRADE_ROWS summary entries, which the villager
            // slots also show.
            addSlot(new ConditionalReadOnlySlot(
                    summaries,
                    row,
                    -10000,
                    -10000,
                    () -> false));
        }
        for (int index = 0; index < EnchantmentLibraryBlockEntity.SUMMARY_SLOTS; index++) {
            // Nine-column grid from index: index 10 sits at x 26, y 66.
            addSlot(new ConditionalReadOnlySlot(
                    summaries,
                    index,
                    8 + index % 9 * 18,
                    48 + index / 9 * 18,
                    this::isVillagerView));
        }
        addSlot(new ConditionalReadOnlySlot(
                rollTarget,
                0,
                145,
                49,
                this::isRollView));
        // Off-screen and never active; they exist only to sync the roll offers that activeRollCost
        // and activeRollResult read.
        for (int index = 0; index < ROLL_WORKSTATION_SLOTS; index++) {
            addSlot(new ConditionalReadOnlySlot(
                    rollWorkstation,
                    index,
                    -10000,
                    -10000,
                    () -> false));
        }

        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                // Main inventory slots 9 to 35, three rows starting at y 164.
                addSlot(new Slot(
                        playerInventory,
                        column + row * 9 + 9,
                        8 + column * 18,
                        164 + row * 18));
            }
        }
        for (int column = 0; column < 9; column++) {
            // Hotbar slots 0 to 8 on their own row at y 224.
            addSlot(new Slot(
                    playerInventory,
                    column,
                    8 + column * 18,
                    224));
        }
    }

    public ItemStack summaryAt(final int index) {
        return summaries.getItem(index);
    }

    public int page() {
        return page.get();
    }

    public boolean isVillagerView() {
        // Catalogue view ids: 0 is books, 1 is villagers, 2 is roll.
        return catalogueView.get() == 1;
    }

    public boolean isBookView() {
        return catalogueView.get() == 0;
    }

    public boolean isRollView() {
        return catalogueView.get() == 2;
    }

    public boolean setRollTargetById(final String enchantmentId) {
        return library != null && library.setRollTargetById(enchantmentId);
    }

    public static int rollTargetButtonId(final int rawRegistryId) {
        // The offset keeps roll-target ids above the small fixed button ids; raw id 7 becomes
        // 10007, and clickMenuButton subtracts 10000 to get 7 back.
        return 10_000 + rawRegistryId;
    }

    public ItemStack rollTargetPreview() {
        return getSlot(ROLL_TARGET_SLOT).getItem();
    }

    public ItemStack activeRollVillagerPreview() {
        return getSlot(ROLL_WORKSTATION_SLOT_START).getItem();
    }

    public ItemStack activeRollCostA(final int offerIndex) {
        return rollWorkstationSlot(offerIndex, 0);
    }

    public ItemStack activeRollCostB(final int offerIndex) {
        return rollWorkstationSlot(offerIndex, 1);
    }

    public ItemStack activeRollResult(final int offerIndex) {
        return rollWorkstationSlot(offerIndex, 2);
    }

    public int pendingRollVillagerCount() {
        return pendingRollVillagers.get();
    }

    /**
     * Returns EMPTY for rows outside the book trade range, so callers can pass any index.
     */
    private ItemStack rollWorkstationSlot(final int offerIndex, final int column) {
        if (offerIndex < 0 || offerIndex >= EnchantmentLibraryBlockEntity.BOOK_TRADE_ROWS) {
            return ItemStack.EMPTY;
        }
        // The first workstation slot holds the villager preview; offers follow in rows of three.
        return getSlot(
                ROLL_WORKSTATION_SLOT_START + 1
                        + offerIndex * 3
                        + column).getItem();
    }

    @Override
    public boolean clickMenuButton(final Player player, final int buttonId) {
        // On the client, or with no block entity, every button is refused.
        if (library == null) {
            return false;
        }
        if (buttonId == OPEN_BOOK_MARKET_BUTTON) {
            return library.openBookMarket(player);
        }
        if (buttonId == OPEN_ACTIVE_ROLLER_BUTTON) {
            return library.openActiveRollVillagerTrade(player);
        }
        if (buttonId == INSERT_CARRIED_VILLAGER_BUTTON) {
            final ItemStack carried = getCarried();
            if (!library.addVillager(carried)) {
                return false;
            }
            // The stack shrinks only after the library has accepted the villager, and
            // broadcastChanges then sends the new carried stack and counters at once.
            carried.shrink(1);
            setCarried(carried);
            broadcastChanges();
            return true;
        }
        // Must be checked before the 0 to 2 range, since roll-target ids always sit above it.
        if (buttonId >= 10_000) {
            return library.setRollTargetByRawId(buttonId - 10_000);
        }
        if (buttonId >= 0
                && buttonId <= 2) {
            // After switching views the data slots are re-read at once, because the block entity
            // may change the page as well as the view.
            library.setCatalogueView(buttonId);
            page.set(library.summaryPage());
            catalogueView.set(library.catalogueViewId());
            return true;
        }
        return false;
    }

    @Override
    public void broadcastChanges() {
        // Data slots are refreshed from the block entity before super sends changes, so clients
        // see the current page, view and pending count.
        if (library != null) {
            page.set(library.summaryPage());
            catalogueView.set(library.catalogueViewId());
            pendingRollVillagers.set(library.pendingRollVillagerCount());
        }
        super.broadcastChanges();
    }

    @Override
    public void clicked(
            final int slotId,
            final int button,
            final ClickType clickType,
            final Player player) {
        final boolean primaryClick = clickType == ClickType.PICKUP && button == 0;
        // A left-click on a book slot in book view opens that trade; if the trade doesn't open,
        // the click falls through to the default handling.
        if (library != null
                && library.isBookView()
                && slotId >= 0
                && slotId < EnchantmentLibraryBlockEntity.BOOK_TRADE_ROWS
                && primaryClick
                && library.openVisibleBookTrade(slotId, player)) {
            return;
        }
        if (library != null
                && library.isRollView()
                && slotId == ROLL_TARGET_SLOT
                && clickType == ClickType.PICKUP) {
            // Any pickup click on the roll target sets it from the carried stack or clears it; the
            // carried stack itself is left unchanged.
            final ItemStack carried = getCarried();
            if (carried.isEmpty()) {
                library.clearRollTarget();
            } else {
                library.setRollTarget(carried);
            }
            return;
        }
        final int villagerSlot = slotId - VILLAGER_SLOT_START;
        if (library != null && library.isVillagerView()
                && villagerSlot >= 0 && villagerSlot < EnchantmentLibraryBlockEntity.SUMMARY_SLOTS) {
            // Right-clicking a villager takes it out of the library; if the inventory is full, it
            // is dropped at the player.
            if (clickType == ClickType.PICKUP && button == 1) {
                final ItemStack removed = library.removeVisibleVillager(villagerSlot);
                if (!removed.isEmpty() && !player.getInventory().add(removed)) {
                    player.drop(removed, false);
                }
                return;
            }
            // Left-click and shift-click both try to open the villager's trade; shift-clicking a
            // summary slot never reaches quickMoveStack.
            final boolean opensTrade = primaryClick || clickType == ClickType.QUICK_MOVE;
            if (opensTrade && library.openVisibleVillagerTrade(villagerSlot, player)) {
                return;
            }
        }
        super.clicked(slotId, button, clickType, player);
    }

    @Override
    public boolean stillValid(final Player player) {
        // The client menu has no block entity, so it stays valid until the server closes it.
        return library == null || Container.stillValidBlockEntity(library, player);
    }

    @Override
    public ItemStack quickMoveStack(final Player player, final int index) {
        // Only player inventory slots take part in quick move; shift-clicks on library slots move
        // nothing.
        if (library == null
                || index < PLAYER_SLOT_START
                || index >= slots.size()) {
            return ItemStack.EMPTY;
        }
        final Slot playerSlot = slots.get(index);
        final ItemStack stack = playerSlot.getItem();
        if (library.isRollView() && library.setRollTarget(stack)) {
            // Nothing moved (the book stays), so EMPTY ends the game's shift-click loop.
            return ItemStack.EMPTY;
        }
        if (!library.addVillager(stack)) {
            return ItemStack.EMPTY;
        }

        // A non-empty return makes the game's shift-click loop call again, so a stack is inserted
        // one villager at a time while addVillager accepts and the slot still holds the same item.
        ItemStack inserted = stack.copyWithCount(1);
        stack.shrink(1);
        playerSlot.setChanged();
        return inserted;
    }

    /**
     * Library slot whose visibility and interactivity follow a supplier checked on each call, so
     * switching views needs no slot rebuild.
     */
    private static final class ConditionalReadOnlySlot extends Slot {
        private final BooleanSupplier active;

        private ConditionalReadOnlySlot(
                final Container container,
                final int index,
                final int x,
                final int y,
                final BooleanSupplier active) {
            super(container, index, x, y);
            this.active = active;
        }

        @Override
        public boolean isActive() {
            return active.getAsBoolean();
        }

        @Override
        public boolean mayPlace(final ItemStack stack) {
            // Both place and pickup are refused, so players can only look at or click these slots.
            return false;
        }

        @Override
        public boolean mayPickup(final Player player) {
            return false;
        }
    }
}
