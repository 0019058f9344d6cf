/*
 * Shows the enchanted-book trades of a library market menu as a filtered, scrollable list, with a
 * price-guide strip to the left and two optional side panels to the right. One panel is a paged
 * drawer of villager slots; the other is a trader panel with single and auto-roll requests. The
 * filter fields (query, priceFilter, stockOnly) feed rebuildOffers, which fills visibleOffers with
 * indices into menu.getOffers(). Rendering, hit-testing, scrolling and selection all read that
 * list. Panel toggles flip a flag and call rebuildWidgets, which re-runs init so the layout and
 * every widget are rebuilt from the fields. containerTick polls the menu each tick for changed
 * offers and roll revisions, and server actions go out as payloads or inventory button clicks
 * carrying the menu's containerId.
 */
package dev.marc.easyvillagerslibrary.client;

import de.maxhenkel.easyvillagers.items.ModItems;

import dev.marc.easyvillagerslibrary.menu.LibraryMarketMenu;
import dev.marc.easyvillagerslibrary.merchant.RollTargetSearch;
import dev.marc.easyvillagerslibrary.merchant.TradePrices;
import dev.marc.easyvillagerslibrary.network.LibraryTraderActionPayload;
import dev.marc.easyvillagerslibrary.network.TraderRollRequestPayload;
import dev.marc.easyvillagerslibrary.network.TraderSingleRollRequestPayload;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.Rect2i;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ServerboundSelectTradePacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.EnchantmentTags;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;
import net.neoforged.neoforge.network.PacketDistributor;

import org.lwjgl.glfw.GLFW;

/**
 * The screen keeps its state in the fields below rather than in the widgets, because
 * rebuildWidgets discards and recreates every widget whenever a panel is toggled.
 */
public final class LibraryMarketScreen extends AbstractContainerScreen<LibraryMarketMenu> {
    private static final ResourceLocation TEXTURE = ResourceLocation.withDefaultNamespace("textures/gui/container/villager.png");
    private static final ResourceLocation PRICE_STRIKE = ResourceLocation.withDefaultNamespace("container/villager/discount_strikethrough");
    private EditBox search;
    /**
     * Holds indices into menu.getOffers(), in list order, for the offers that pass the current
     * filters; scroll is an offset into this list, not into the full offer list.
     */
    private final List<Integer> visibleOffers = new ArrayList<>();
    private String query = "";
    /**
     * 0 means no price filter; 1 to 3 must equal Book.quality of an offer's base price for the
     * offer to stay visible.
     */
    private int priceFilter;
    private boolean stockOnly;
    private boolean drawerOpen;
    private int scroll;
    /**
     * Holds an index into the full offer list, or -1 when nothing is selected; it is kept across
     * filter changes and is only reset when it falls past the end of the list.
     */
    private int selectedOffer = -1;
    private boolean draggingScrollbar;
    /**
     * Caches the hash computed in containerTick, so that rebuildOffers runs only when the offer
     * list object, a use count or a current price changes.
     */
    private int lastOfferFingerprint;
    /**
     * Width of the price-guide strip drawn left of the main panel; the strip and its hover area
     * are skipped below 80 pixels.
     */
    private int guideWidth;
    private Button previousPage;
    private Button nextPage;
    private boolean rollOpen;
    private EditBox rollSearch;
    private String rollQuery = "";
    /**
     * Holds the registry id of the enchantment picked from a suggestion, or -1. Any edit to the
     * roll search box resets it to -1.
     */
    private int rollTargetId = -1;
    /**
     * Index of the first of the five trader rows shown in the roll panel.
     */
    private int traderScroll;
    /**
     * Last roll revision read from the menu; a different value in containerTick means a roll
     * finished and the screen should follow its result.
     */
    private int lastRollRevision;
    private Button rollButton;
    private Button singleRollButton;
    /**
     * Index of the first match shown on the three suggestion buttons; it is clamped so the buttons
     * never start past the last full page of matches.
     */
    private int rollChoiceOffset;
    private final List<Button> rollChoices = new ArrayList<>();
    /**
     * Tradeable enchantments matching rollQuery, sorted by search priority and then by name; the
     * list is empty while the query is blank or no level is loaded.
     */
    private List<TraderRollChoice> rollMatches = List.of();
    private static final int ROLL_WIDTH = 238;
    private static final int ROLL_HEIGHT = 192;

    /**
     * The panel is 276 by 166, wider than a standard container, so the player inventory label is
     * moved right to sit under the trade area.
     */
    public LibraryMarketScreen(LibraryMarketMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        imageWidth = 276;
        imageHeight = 166;
        inventoryLabelX = 107;
        inventoryLabelY = 72;
    }

    @Override
    protected void init() {
        super.init();
        int preferred = (width - imageWidth) / 2;
        int sideWidth = rollOpen ? ROLL_WIDTH + 5 : drawerOpen ? 182 : 10;
        int availableGuide = Math.min(220, Math.max(70, width - imageWidth - sideWidth - 14));
        leftPos = Math.max(availableGuide + 8, preferred);
        if (drawerOpen || rollOpen) leftPos = Math.min(leftPos, Math.max(8, width - imageWidth - sideWidth - 4));
        guideWidth = Math.max(0, Math.min(220, leftPos - 8));
        // With the roll panel open, the content is the roll panel's 192 pixels, plus the drawer's
        // 111 and a 6-pixel gap when the drawer is also open. The panel is centred on that height,
        // but never above y = 30, so the toolbar 22 pixels above topPos stays on screen.
        int contentHeight = rollOpen ? Math.max(imageHeight, (drawerOpen ? 111 + 6 : 0) + ROLL_HEIGHT) : imageHeight;
        topPos = Math.max(30, (height - contentHeight) / 2);
        // The menu is told about the panel states and slot offset before any widgets are created,
        // so its slots sit where the panels are drawn.
        menu.setDrawerOpen(drawerOpen);
        menu.setTraderPanelOpen(rollOpen);
        menu.positionTraderSlots(drawerOpen ? 111 + 6 : 0);
        search = addRenderableWidget(new EditBox(font, leftPos + 5, topPos - 22, 103, 18, Component.literal("Search books")));
        search.setHint(Component.literal("Search books..."));
        search.setMaxLength(80);
        search.setValue(query);
        // Every keystroke resets the list to the top and refilters, because the old scroll offset
        // may exceed the new list.
        search.setResponder(value -> { query = value; scroll = 0; rebuildOffers(); });
        addRenderableWidget(Button.builder(Component.literal("×"), button -> {
            search.setValue("");
            search.setFocused(true);
            setFocused(search);
        }).bounds(leftPos + 110, topPos - 22, 18, 18).build());
        addRenderableWidget(Button.builder(priceFilterLabel(), button -> {
            // Cycles the filter through 0, 1, 2 and 3 and back to 0.
            priceFilter = (priceFilter + 1) % 4;
            button.setMessage(priceFilterLabel());
            scroll = 0;
            rebuildOffers();
        }).bounds(leftPos + 130, topPos - 22, 60, 18).build());
        addRenderableWidget(Button.builder(Component.literal(stockOnly ? "Stock" : "All"), button -> {
            stockOnly = !stockOnly;
            button.setMessage(Component.literal(stockOnly ? "Stock" : "All"));
            scroll = 0;
            rebuildOffers();
        }).bounds(leftPos + 192, topPos - 22, 35, 18).build());
        addRenderableWidget(new PanelIconButton(leftPos + 229, topPos - 22, true, button -> {
            // rebuildWidgets re-runs init, so the drawer flag must be flipped first for the new
            // layout to use it; focusing the villager afterwards sends a page change only if one
            // is needed.
            drawerOpen = !drawerOpen;
            rebuildWidgets();
            if (drawerOpen) focusSourceVillager();
        }));
        addRenderableWidget(new PanelIconButton(leftPos + 251, topPos - 22, false, button -> {
            rollOpen = !rollOpen;
            // Opening the roll panel with an empty target seeds it from the book search, so the
            // same text is used as the roll target.
            if (rollOpen && rollQuery.isBlank()) rollQuery = query;
            // The server is told whether the trader panel opens or closes; the trailing 0 is the
            // index argument, which only SELECT uses.
            PacketDistributor.sendToServer(new LibraryTraderActionPayload(menu.containerId,
                    rollOpen ? LibraryTraderActionPayload.OPEN : LibraryTraderActionPayload.CLOSE, 0));
            rebuildWidgets();
        }));
        // The page arrows sit at the drawer's left and right edges and are only visible while the
        // drawer is open.
        previousPage = addRenderableWidget(Button.builder(Component.literal("‹"), button -> page(-1)).bounds(leftPos + 284, topPos + 7, 18, 16).build());
        nextPage = addRenderableWidget(Button.builder(Component.literal("›"), button -> page(1)).bounds(leftPos + 434, topPos + 7, 18, 16).build());
        previousPage.visible = nextPage.visible = drawerOpen;
        // The roll controls are created even while the roll panel is closed, but hidden;
        // containerTick and the input handlers use them unconditionally.
        installRollControls();
        rebuildOffers();
    }

    /**
     * The roll panel sits below the drawer (111 pixels tall plus a 6-pixel gap) when the drawer is
     * open, and at topPos otherwise.
     */
    private int rollY() { return topPos + (drawerOpen ? 111 + 6 : 0); }

    private void installRollControls() {
        // The suggestion buttons from the previous init belong to widgets that rebuildWidgets
        // already removed, so the list is emptied before three new ones are added.
        rollChoices.clear();
        int x = leftPos + 281;
        int y = rollY();

        singleRollButton = addRenderableWidget(Button.builder(Component.literal("Roll"), button -> {
            PacketDistributor.sendToServer(new TraderSingleRollRequestPayload(menu.containerId));
            rollSearch.setFocused(false);
        }).bounds(x + 177, y + 31, 54, 18).tooltip(Tooltip.create(Component.literal(
                "Reroll exactly once, without a target. Stops an active auto-roll search."))).build());
        singleRollButton.visible = rollOpen;

        rollSearch = addRenderableWidget(new EditBox(font, x + 7, y + 141, 156, 18,
                Component.literal("Auto-roll target")));
        rollSearch.setHint(Component.literal("Search enchantments..."));
        rollSearch.setMaxLength(80);
        rollSearch.setValue(rollQuery);
        // Typing drops any picked target and returns to the first suggestion, because the old pick
        // and offset refer to the previous match list.
        rollSearch.setResponder(value -> { rollQuery = value; rollTargetId = -1; rollChoiceOffset = 0; updateRollMatches(); });
        rollSearch.visible = rollOpen;
        rollButton = addRenderableWidget(Button.builder(Component.literal("Auto-roll"), button -> {
            // Without a picked suggestion, the target falls back to the first match whose name
            // equals the typed query by RollTargetSearch.exactName. Otherwise -1 is sent and the
            // server gets only the query text; nothing is sent for a blank query.
            int target = rollTargetId;
            if (target < 0) target = rollMatches.stream().filter(choice -> RollTargetSearch.exactName(rollQuery, choice.name()))
                    .mapToInt(TraderRollChoice::rawId).findFirst().orElse(-1);
            if (!rollQuery.isBlank()) {
                PacketDistributor.sendToServer(new TraderRollRequestPayload(menu.containerId, target, rollQuery));
            }
            rollSearch.setFocused(false);
        }).bounds(x + 167, y + 141, 64, 18).tooltip(Tooltip.create(Component.literal(
                "Find a NEW matching trade. Earned villager trades cannot be rerolled."))).build());
        rollButton.visible = rollOpen;
        // Suggestions go below the search box when the 218 pixels below y fit in the window.
        // Otherwise they start at y + 82, where three 19-pixel rows end at y + 139, just above the
        // box at y + 141.
        int suggestionY = y + (y + 218 < height - 4 ? 161 : 82);
        for (int index = 0; index < 3; index++) {
            int choiceIndex = index;
            Button choice = Button.builder(Component.empty(), button -> {
                // Each button shows the match at offset plus its own position, so scrolling the
                // offset changes what a button selects without recreating it.
                int source = rollChoiceOffset + choiceIndex;
                if (source >= rollMatches.size()) return;
                TraderRollChoice match = rollMatches.get(source);
                // setValue fires the responder, which resets rollTargetId to -1, so the target id
                // must be assigned after it.
                rollSearch.setValue(match.name());
                rollTargetId = match.rawId();
                rollSearch.setFocused(false);
                if (minecraft.level != null) {
                    Enchantment enchantment = minecraft.level.registryAccess()
                            .registryOrThrow(Registries.ENCHANTMENT).byId(match.rawId());
                    // The book search is set to the enchantment's plain description, so the market
                    // list filters to books of the chosen enchantment.
                    if (enchantment != null) search.setValue(enchantment.description().getString());
                }
            }).bounds(x + 7, suggestionY + index * 19, 224, 18).build();
            // Hidden at creation; render sets each button's visibility every frame from focus and
            // the match count.
            choice.visible = false;
            rollChoices.add(addRenderableWidget(choice));
        }
        updateRollMatches();
    }

    private void updateRollMatches() {
        if (minecraft.level == null || rollQuery.isBlank()) {
            rollMatches = List.of();
        } else {
            var registry = minecraft.level.registryAccess().registryOrThrow(Registries.ENCHANTMENT);
            // Only enchantments in the TRADEABLE tag are offered. Each name is shown at its
            // maximum level, and its search text is the name plus the id with underscores replaced
            // by spaces, lowercased. The tooltip uses the translation key
            // enchantment.<namespace>.<path>.desc.
            rollMatches = registry.holders().filter(holder -> holder.is(EnchantmentTags.TRADEABLE)).map(holder -> {
                String name = Enchantment.getFullname(holder, holder.value().getMaxLevel()).getString();
                String id = holder.key().location().toString().replace('_', ' ');
                return new TraderRollChoice(registry.getId(holder.value()), name, (name + " " + id).toLowerCase(Locale.ROOT),
                        Component.translatable("enchantment." + holder.key().location().getNamespace() + "."
                                + holder.key().location().getPath() + ".desc"));
            }).filter(choice -> RollTargetSearch.matches(rollQuery, choice.search()))
                    .sorted(Comparator.comparingInt((TraderRollChoice choice) -> RollTargetSearch.priority(rollQuery, choice.name()))
                            .thenComparing(TraderRollChoice::name)).toList();
        }
        // With 10 matches and 3 buttons, the offset may range from 0 to 7; with fewer matches than
        // buttons, it is forced to 0.
        rollChoiceOffset = Math.clamp(rollChoiceOffset, 0, Math.max(0, rollMatches.size() - rollChoices.size()));
        refreshRollChoices();
    }

    private void refreshRollChoices() {
        // Buttons past the end of the matches keep their old text, and render hides them instead.
        for (int index = 0; index < rollChoices.size(); index++) {
            if (rollChoiceOffset + index < rollMatches.size()) {
                TraderRollChoice choice = rollMatches.get(rollChoiceOffset + index);
                rollChoices.get(index).setMessage(Component.literal(choice.name()));
                rollChoices.get(index).setTooltip(Tooltip.create(choice.description()));
            }
        }
    }

    private Component priceFilterLabel() {
        return Component.literal(switch (priceFilter) {
            case 1 -> "Good";
            case 2 -> "Fair";
            case 3 -> "Expensive";
            default -> "All prices";
        });
    }

    /**
     * Offers whose result is not a single-enchantment book are never listed. The price filter is
     * judged on the base price, so a discount does not move an offer between Good, Fair and
     * Expensive.
     */
    private void rebuildOffers() {
        visibleOffers.clear();
        String needle = query.trim().toLowerCase(Locale.ROOT);
        MerchantOffers offers = menu.getOffers();
        for (int index = 0; index < offers.size(); index++) {
            MerchantOffer offer = offers.get(index);
            Book book = book(offer);
            if (book == null) continue;
            if (stockOnly && offer.isOutOfStock()) continue;
            if (priceFilter != 0 && book.quality(offer.getBaseCostA().getCount()) != priceFilter) continue;
            if (!needle.isEmpty() && !book.searchText().contains(needle)) continue;
            visibleOffers.add(index);
        }
        // The largest scroll is the count minus the 7 visible rows; with 7 or fewer offers, scroll
        // is 0.
        scroll = Math.clamp(scroll, 0, Math.max(0, visibleOffers.size() - 7));
        if (selectedOffer >= offers.size()) selectedOffer = -1;
    }

    @Override
    protected void containerTick() {
        super.containerTick();
        // The hash starts from the list object's identity, so a newly received offer list triggers
        // a rebuild even with equal contents. Each offer then adds its use count and current price
        // count.
        int fingerprint = System.identityHashCode(menu.getOffers());
        for (MerchantOffer offer : menu.getOffers()) fingerprint = 31 * fingerprint + offer.getUses() + offer.getCostA().getCount();
        if (fingerprint != lastOfferFingerprint) { lastOfferFingerprint = fingerprint; rebuildOffers(); }
        previousPage.active = menu.archivePage() > 0;
        nextPage.active = menu.archivePage() + 1 < menu.archivePages();
        // Auto-roll needs the panel open, the menu reporting the panel available, no roll in
        // progress and a non-blank query; a single roll does not wait for a running search.
        rollButton.active = rollOpen && menu.panelAvailable() && !menu.isRolling()
                && !rollQuery.isBlank();
        singleRollButton.active = rollOpen && menu.panelAvailable();
        // The trader list can shrink between ticks, so the scroll is clamped again to at most the
        // size minus the five visible rows.
        traderScroll = Math.clamp(traderScroll, 0, Math.max(0, menu.traderOffers().size() - 5));
        if (menu.rollRevision() != lastRollRevision) {
            lastRollRevision = menu.rollRevision();
            var enchantments = EnchantmentHelper.getEnchantmentsForCrafting(menu.matchedBook());
            // When the rolled book carries exactly one enchantment, its name goes into the book
            // search so the market list shows matching books.
            if (enchantments.size() == 1) {
                search.setValue(enchantments.entrySet().iterator().next().getKey().value().description().getString());
            }
            // Brings the trader's selected offer into view: with 10 offers and selection 8, the
            // scroll clamps to 5 and the selection appears on the fourth row.
            if (menu.traderSelection() >= 0) {
                traderScroll = Math.clamp(menu.traderSelection(), 0,
                        Math.max(0, menu.traderOffers().size() - 5));
            }
        }
    }

    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        // The background texture is read from a 512 by 256 sheet, so the wider 276-pixel panel can
        // be cut from it.
        graphics.blit(TEXTURE, leftPos, topPos, 0.0F, 0.0F, imageWidth, imageHeight, 512, 256);
        for (int row = 0; row < 7; row++) {
            // Seven rows of 20 pixels start 18 pixels below topPos and show the visible offers
            // from scroll onward; empty rows draw nothing.
            int index = offerAtRow(row);
            int y = topPos + 18 + row * 20;
            if (index >= 0) {
                MerchantOffer offer = menu.getOffers().get(index);
                graphics.fill(leftPos + 5, y, leftPos + 93, y + 20, index == selectedOffer ? 0xFFB69ABD : 0xFFA59F88);
                if (mouseX >= leftPos + 5 && mouseX < leftPos + 93 && mouseY >= y && mouseY < y + 20)
                    graphics.fill(leftPos + 5, y, leftPos + 93, y + 20, 0x40FFFFFF);
                drawTradePrice(graphics, offer, leftPos + 10, y + 2);
                drawItem(graphics, offer.getCostB(), leftPos + 40, y + 2);
                graphics.drawString(font, offer.isOutOfStock() ? "×" : "→", leftPos + 57, y + 6, offer.isOutOfStock() ? 0xFFFF5555 : 0xFF777777, false);
                drawItem(graphics, offer.getResult(), leftPos + 73, y + 2);
                drawGuide(graphics, offer, y);
            }
        }
        // The thumb travels 113 pixels and is 27 tall, covering the 140-pixel track. With 17
        // visible offers and scroll 5, it sits at round(5 × 113 / 10) = 57.
        int thumb = visibleOffers.size() <= 7 ? 0 : Math.round(scroll * 113f / (visibleOffers.size() - 7));
        graphics.fill(leftPos + 94, topPos + 18 + thumb, leftPos + 100, topPos + 45 + thumb, 0xFFD0D0D0);
        if (drawerOpen) drawArchive(graphics);
        if (rollOpen) drawRollPanel(graphics, mouseX, mouseY);
        if (visibleOffers.isEmpty()) graphics.drawString(font, "No matches", leftPos + 9, topPos + 22, 0xFF444444, false);
    }

    private void drawItem(GuiGraphics graphics, ItemStack stack, int x, int y) {
        if (stack.isEmpty()) return;
        graphics.renderItem(stack, x, y);
        graphics.renderItemDecorations(font, stack, x, y);
    }

    /**
     * The icon shows the current cost item, but its count label shows the base price. When the
     * prices differ, the current count is drawn at depth 200 over the item and a strike sprite at
     * depth 300 across the original count.
     */
    private void drawTradePrice(GuiGraphics graphics, MerchantOffer offer, int x, int y) {
        ItemStack current = offer.getCostA();
        ItemStack original = offer.getBaseCostA();
        graphics.renderItem(current, x, y);
        graphics.renderItemDecorations(font, original, x, y, Integer.toString(original.getCount()));
        if (current.getCount() != original.getCount()) {
            graphics.pose().pushPose();
            graphics.pose().translate(0, 0, 200);
            String number = Integer.toString(current.getCount());
            graphics.drawString(font, number, x + 31 - font.width(number), y + 9, 0xFFFFFFFF, true);
            graphics.pose().translate(0, 0, 100);
            graphics.blitSprite(PRICE_STRIKE, x + 7, y + 12, 9, 2);
            graphics.pose().popPose();
        }
    }

    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
        graphics.drawString(font, "Trades", 30, 6, 0xFF404040, false);
        // The labels use panel-relative coordinates; the title is centred in the 172-pixel area
        // that starts at x 104, to the right of the trade list.
        graphics.drawString(font, title, 104 + (172 - font.width(title)) / 2, 6, 0xFF404040, false);
        graphics.drawString(font, playerInventoryTitle, inventoryLabelX, inventoryLabelY, 0xFF404040, false);
    }

    private void drawGuide(GuiGraphics graphics, MerchantOffer offer, int y) {
        // The guide strip is drawn level with the same row of the list, so its rows line up with
        // the trades they describe.
        if (guideWidth < 80) return;
        int x = leftPos - guideWidth - 5;
        graphics.fill(x, y, x + guideWidth, y + 20, 0xFF707070);
        graphics.fill(x + 1, y + 1, x + guideWidth - 1, y + 19, 0xFF252525);
        // The offers drawn here come from visibleOffers, and rebuildOffers admits only offers
        // whose result parses as a book.
        Book book = book(offer);
        int original = offer.getBaseCostA().getCount();
        Component price = TradePrices.of(offer).label().copy()
                .append("  Range: " + book.minimum() + "–" + book.maximum());
        graphics.drawString(font, price, x + 4, y + 1, book.color(original), false);
        graphics.drawString(font, fit(book.name(), guideWidth - 8), x + 4, y + 10, 0xFF55AAFF, false);
    }

    private void drawArchive(GuiGraphics graphics) {
        int x = leftPos + 281;
        int y = topPos;
        graphics.fill(x, y, x + 178, y + 111, 0xFFEEEEEE);
        graphics.fill(x + 2, y + 2, x + 176, y + 109, 0xFFC6C6C6);
        graphics.drawString(font, "Villagers " + (menu.archivePage() + 1) + "/" + menu.archivePages(), x + 26, y + 11, 0xFF404040, false);
        LibraryMerchantViewState.State state = LibraryMerchantViewState.get(menu.containerId);
        // The slot of the villager that owns the selected offer is highlighted green; with no view
        // state or no selection, nothing matches.
        int selectedSource = state == null ? -1 : state.sourceForOffer(selectedOffer);
        for (int index = 0; index < LibraryMarketMenu.PAGE_SIZE; index++) {
            // The slots form rows of nine, 18 pixels apart, starting 6 pixels in from the drawer's
            // left edge.
            int slotX = leftPos + 287 + (index % 9) * 18;
            int slotY = topPos + 27 + (index / 9) * 18;
            // A slot's global source index is page × PAGE_SIZE + slot, and this is compared with
            // the villager that owns the selected offer.
            int color = menu.archivePage() * LibraryMarketMenu.PAGE_SIZE + index == selectedSource ? 0xFF55CC55 : 0xFF373737;
            graphics.fill(slotX, slotY, slotX + 18, slotY + 18, color);
            graphics.fill(slotX + 1, slotY + 1, slotX + 17, slotY + 17, color == 0xFF55CC55 ? 0xFF7ACC7A : 0xFF8B8B8B);
        }
        graphics.drawString(font, "Villagers only · Shift-click", x + 7, y + 87, 0xFF404040, false);
        graphics.drawString(font, "Green = selected trade", x + 7, y + 98, 0xFF196619, false);
    }

    private void drawRollPanel(GuiGraphics graphics, int mouseX, int mouseY) {
        int x = leftPos + 281;
        int y = rollY();
        // The panel is a light frame around grey, matching the drawer; the status bar turns amber
        // while a roll is in progress and green otherwise.
        graphics.fill(x, y, x + ROLL_WIDTH, y + ROLL_HEIGHT, 0xFFEEEEEE);
        graphics.fill(x + 2, y + 2, x + ROLL_WIDTH - 2, y + ROLL_HEIGHT - 2, 0xFFC6C6C6);
        graphics.drawString(font, "Trades", x + 25, y + 8, 0xFF404040, false);
        graphics.drawString(font, "Library Trader", x + 103, y + 8, 0xFF404040, false);
        graphics.fill(x + 6, y + 21, x + 92, y + 25, 0xFF535353);
        graphics.fill(x + 104, y + 21, x + 229, y + 25,
                menu.isRolling() ? 0xFFBB922E : 0xFF527448);

        // Up to five trader offers are shown from traderScroll; the loop stops early when fewer
        // remain.
        for (int row = 0; row < 5; row++) {
            int index = traderScroll + row;
            if (index >= menu.traderOffers().size()) break;
            MerchantOffer offer = menu.traderOffers().get(index);
            int rowY = y + 27 + row * 20;
            graphics.fill(x + 5, rowY, x + 92, rowY + 20,
                    index == menu.traderSelection() ? 0xFFB69ABD : 0xFFA59F88);
            if (mouseX >= x + 5 && mouseX < x + 92 && mouseY >= rowY && mouseY < rowY + 20) {
                graphics.fill(x + 5, rowY, x + 92, rowY + 20, 0x40FFFFFF);
            }
            drawTradePrice(graphics, offer, x + 9, rowY + 2);
            drawItem(graphics, offer.getCostB(), x + 40, rowY + 2);
            graphics.drawString(font, offer.isOutOfStock() ? "×" : "→", x + 57, rowY + 6, 0xFF777777, false);
            drawItem(graphics, offer.getResult(), x + 71, rowY + 2);
        }
        if (menu.traderOffers().size() > 5) {
            graphics.drawString(font, "↕", x + 94, y + 29, 0xFF404040, false);
        }

        // Only slot frames are drawn here: two cost slots, a larger result slot and a villager
        // slot. The menu positions the actual slots to match.
        drawPaymentSlot(graphics, x + 113, y + 57, 18);
        drawPaymentSlot(graphics, x + 139, y + 57, 18);
        drawPaymentSlot(graphics, x + 194, y + 54, 24);
        graphics.drawString(font, "→", x + 167, y + 61, 0xFF777777, false);

        drawPaymentSlot(graphics, x + 111, y + 31, 18);
        graphics.drawString(font, "Villager", x + 134, y + 36, 0xFF404040, false);

        // The selected trader offer's book name and price label appear only when the selection is
        // in range and its result is a single-enchantment book.
        if (menu.traderSelection() >= 0 && menu.traderSelection() < menu.traderOffers().size()) {
            MerchantOffer selectedOffer = menu.traderOffers().get(menu.traderSelection());
            Book selected = book(selectedOffer);
            if (selected != null) {
                graphics.drawString(font, fit(selected.name(), 121), x + 104, y + 91, 0xFF245F8D, false);
                graphics.drawString(font, TradePrices.of(selectedOffer).label(), x + 104, y + 102,
                        selected.color(selectedOffer.getBaseCostA().getCount()), false);
            }
        }

        graphics.drawString(font, "Auto-roll target", x + 7, y + 130, 0xFF404040, false);
        // With 10 matches and offset 4, the indicator reads 5–7/10 ↕, and it is shown only while
        // the search box has focus.
        if (rollSearch.isFocused() && rollMatches.size() > rollChoices.size()) {
            String page = (rollChoiceOffset + 1) + "–" + Math.min(rollMatches.size(), rollChoiceOffset
                    + rollChoices.size()) + "/" + rollMatches.size() + " ↕";
            graphics.drawString(font, page, x + ROLL_WIDTH - 7 - font.width(page), y + 130, 0xFF404040, false);
        }
        graphics.drawString(font, fit(menu.rollStatus(), 224), x + 7, y + 165,
                menu.isRolling() ? 0xFF906A13 : 0xFF404040, false);
        graphics.drawString(font, "Auto-roll finds a NEW matching book", x + 7, y + 177, 0xFF404040, false);
    }

    /**
     * A dark one-pixel border on the top and left, a white edge on the bottom and right, and a
     * grey interior form the sunken slot look.
     */
    private void drawPaymentSlot(GuiGraphics graphics, int x, int y, int size) {
        graphics.fill(x, y, x + size, y + size, 0xFF373737);
        graphics.fill(x + 1, y + 1, x + size, y + size, 0xFFFFFFFF);
        graphics.fill(x + 1, y + 1, x + size - 1, y + size - 1, 0xFF8B8B8B);
    }

    /**
     * Draws either the villager item (villager true) or a shape built from filled rectangles on
     * top of the standard button background.
     */
    private final class PanelIconButton extends Button {
        private final boolean villager;
        PanelIconButton(int x, int y, boolean villager, Button.OnPress action) {
            super(x, y, 20, 18, Component.empty(), action, DEFAULT_NARRATION);
            this.villager = villager;
            setTooltip(Tooltip.create(Component.literal(villager ? "Villager inventory"
                    : "Library Trader · auto-roll")));
        }

        @Override
        protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float tick) {
            super.renderWidget(graphics, mouseX, mouseY, tick);
            if (villager) graphics.renderItem(new ItemStack(ModItems.VILLAGER.get()), getX() + 2, getY() + 1);
            else {
                int x = getX();
                int y = getY();
                int color = 0xFFEEEEEE;
                graphics.fill(x + 6, y + 4, x + 13, y + 6, color);
                graphics.fill(x + 4, y + 6, x + 6, y + 12, color);
                graphics.fill(x + 6, y + 12, x + 13, y + 14, color);
                graphics.fill(x + 13, y + 9, x + 15, y + 12, color);
                graphics.fill(x + 11, y + 6, x + 16, y + 8, color);
                graphics.fill(x + 14, y + 4, x + 16, y + 9, color);
            }
        }
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Visibility is set before super.render so hidden suggestions are neither drawn nor
        // clickable. The buttons show only while the roll search has focus and a match exists for
        // their position.
        for (int index = 0; index < rollChoices.size(); index++) {
            rollChoices.get(index).visible = rollOpen && rollSearch.isFocused()
                    && rollChoiceOffset + index < rollMatches.size();
        }
        super.render(graphics, mouseX, mouseY, partialTick);
        renderTooltip(graphics, mouseX, mouseY);
        // Hovering a guide row counts as hovering the list row at the same height, so both show
        // the same offer tooltip.
        int row = rowAt(mouseX, mouseY);
        if (row < 0 && guideWidth >= 80 && mouseX >= leftPos - guideWidth - 5 && mouseX < leftPos - 5
                && mouseY >= topPos + 18 && mouseY < topPos + 158) row = (mouseY - topPos - 18) / 20;
        int index = offerAtRow(row);
        // Tooltips are suppressed while an item is carried, matching the click handlers, which
        // ignore rows in that case.
        if (index >= 0 && menu.getCarried().isEmpty()) {
            MerchantOffer offer = menu.getOffers().get(index);
            Book book = book(offer);
            List<Component> lines = new ArrayList<>(getTooltipFromContainerItem(offer.getResult()));
            lines.add(Component.literal("Original price: " + offer.getBaseCostA().getCount() + " emeralds")
                    .withStyle(ChatFormatting.GRAY));
            lines.add(Component.literal("Current price: " + offer.getCostA().getCount() + " emeralds")
                    .withStyle(ChatFormatting.GREEN));
            lines.add(Component.literal("Vanilla roll range: " + book.minimum() + "–" + book.maximum())
                    .withStyle(ChatFormatting.GRAY));
            if (offer.isOutOfStock()) lines.add(Component.literal("Out of stock").withStyle(ChatFormatting.RED));
            graphics.renderTooltip(font, lines, offer.getResult().getTooltipImage(),
                    offer.getResult(), mouseX, mouseY);
        }

        boolean suggestionHovered = rollChoices.stream().anyMatch(choice -> choice.visible && choice.isMouseOver(mouseX, mouseY));
        // When suggestions are drawn above the search box, they overlap the trader rows, so a
        // hovered suggestion blocks the trader tooltip beneath it.
        int traderIndex = suggestionHovered ? -1 : traderOfferAt(mouseX, mouseY);
        if (traderIndex >= 0 && menu.getCarried().isEmpty()) {
            MerchantOffer offer = menu.traderOffers().get(traderIndex);
            ItemStack result = offer.getResult();
            List<Component> lines = new ArrayList<>(getTooltipFromContainerItem(result));
            lines.add(Component.literal("Original price: " + offer.getBaseCostA().getCount())
                    .withStyle(ChatFormatting.GRAY));
            lines.add(Component.literal("Current price: " + offer.getCostA().getCount())
                    .withStyle(ChatFormatting.GREEN));
            Book book = book(offer);
            if (book != null) lines.add(Component.literal("Vanilla roll range: " + book.minimum() + "–" + book.maximum())
                    .withStyle(ChatFormatting.GRAY));
            graphics.renderTooltip(font, lines, result.getTooltipImage(), result, mouseX, mouseY);
        }
    }

    private int rowAt(double x, double y) {
        // The hit area covers the 88-pixel-wide row area and 7 rows of 20 pixels (y 18 to 158); a
        // point at y 60 falls in row 2.
        if (x < leftPos + 5 || x >= leftPos + 93 || y < topPos + 18 || y >= topPos + 158) return -1;
        return (int) (y - topPos - 18) / 20;
    }

    private int offerAtRow(int row) {
        int position = scroll + row;
        // This returns -1 for rows outside the seven visible ones, past the filtered list, or past
        // offers that shrank since the last rebuild. Otherwise it gives the offer's index in the full list.
        return row < 0 || row >= 7 || position >= visibleOffers.size()
                || visibleOffers.get(position) >= menu.getOffers().size() ? -1 : visibleOffers.get(position);
    }

    private void select(int index) {
        // The selection is recorded locally and as a hint on the menu, the menu moves payment
        // items client side, and the vanilla select-trade packet sends the index in the full list,
        // not the filtered one.
        selectedOffer = index;
        menu.setSelectionHint(index);
        menu.tryMoveItems(index);
        minecraft.getConnection().send(new ServerboundSelectTradePacket(index));
        if (drawerOpen) focusSourceVillager();
    }

    private void focusSourceVillager() {
        LibraryMerchantViewState.State state = LibraryMerchantViewState.get(menu.containerId);
        int source = state == null ? -1 : state.sourceForOffer(selectedOffer);
        // Source 30 lives on page 1, so that page is selected. Nothing is sent when the villager
        // is already on screen.
        if (source >= 0 && source / LibraryMarketMenu.PAGE_SIZE != menu.archivePage()) {
            // The button id is the page-select offset plus the page number, so the server can tell
            // it apart from the next and previous page ids.
            minecraft.gameMode.handleInventoryButtonClick(menu.containerId,
                    LibraryMarketMenu.PAGE_SELECT_OFFSET + source / LibraryMarketMenu.PAGE_SIZE);
        }
    }

    /**
     * Scroll down or the right arrow requests the next page; the server does the paging and the
     * screen reads the page back from the menu.
     */
    private void page(int delta) { minecraft.gameMode.handleInventoryButtonClick(menu.containerId, delta > 0 ? LibraryMarketMenu.PAGE_NEXT : LibraryMarketMenu.PAGE_PREVIOUS); }

    private int traderOfferAt(double x, double y) {
        // The hit box spans the trader rows (x + 5 to x + 92 of the panel) and five 20-pixel rows
        // from 27 to 127; rows past the end of the trader list return -1.
        if (!rollOpen || x < leftPos + 286 || x >= leftPos + 373 || y < rollY() + 27
                || y >= rollY() + 127) return -1;
        int index = traderScroll + (int) (y - rollY() - 27) / 20;
        return index < menu.traderOffers().size() ? index : -1;
    }

    @Override
    public boolean mouseClicked(double x, double y, int button) {
        // Clicking elsewhere takes focus from the book search. The roll search keeps focus when a
        // suggestion is clicked, so the click lands on a still-visible button.
        if (search != null && !search.isMouseOver(x, y)) search.setFocused(false);
        boolean suggestion = rollChoices.stream().anyMatch(choice -> choice.visible && choice.isMouseOver(x, y));
        if (rollSearch != null && !rollSearch.isMouseOver(x, y) && !suggestion) rollSearch.setFocused(false);
        // Suggestion clicks go straight to the widgets, before the trader rows they may overlap.
        if (suggestion) return super.mouseClicked(x, y, button);
        int traderIndex = traderOfferAt(x, y);
        if (button == 0 && traderIndex >= 0 && menu.getCarried().isEmpty()) {
            // Trader row selection is decided by the server; the highlight changes only when the
            // menu reports the new selection.
            PacketDistributor.sendToServer(new LibraryTraderActionPayload(menu.containerId,
                    LibraryTraderActionPayload.SELECT, traderIndex));
            return true;
        }
        int index = offerAtRow(rowAt(x, y));
        if (button == 0 && index >= 0 && menu.getCarried().isEmpty()) { select(index); return true; }
        // A press in the 6-pixel scrollbar column jumps the list to that spot and starts a drag,
        // which ends on any mouse release.
        if (button == 0 && x >= leftPos + 94 && x <= leftPos + 100 && y >= topPos + 18 && y < topPos + 158) {
            draggingScrollbar = true; dragScroll(y); return true;
        }
        return super.mouseClicked(x, y, button);
    }

    @Override
    public boolean mouseDragged(double x, double y, int button, double dx, double dy) {
        if (draggingScrollbar) { dragScroll(y); return true; }
        return super.mouseDragged(x, y, button, dx, dy);
    }

    @Override
    public boolean mouseReleased(double x, double y, int button) {
        draggingScrollbar = false;
        return super.mouseReleased(x, y, button);
    }

    private void dragScroll(double y) {
        // The 31.5 is the track top (18) plus half the 27-pixel thumb, so the cursor holds the
        // thumb's centre. With 17 visible offers, y = topPos + 88 gives (56.5 / 113) × 10 = 5.
        scroll = Math.clamp((int) Math.round((y - topPos - 31.5) / 113 * Math.max(0, visibleOffers.size() - 7)), 0, Math.max(0, visibleOffers.size() - 7));
    }

    @Override
    public boolean mouseScrolled(double x, double y, double horizontal, double vertical) {
        // Wheel handling goes to the first match in order: open suggestions, the roll panel, the
        // drawer, then the trade list anywhere else. Each notch moves one step by signum, and
        // scrolling down raises the offset.
        if (rollOpen && rollSearch.isFocused() && (rollSearch.isMouseOver(x, y)
                || rollChoices.stream().anyMatch(choice -> choice.visible && choice.isMouseOver(x, y)))) {
            rollChoiceOffset = Math.clamp(rollChoiceOffset - (int) Math.signum(vertical), 0,
                    Math.max(0, rollMatches.size() - rollChoices.size()));
            refreshRollChoices();
            return true;
        }
        if (rollOpen && x >= leftPos + 281 && x < leftPos + 281 + ROLL_WIDTH
                && y >= rollY() && y < rollY() + ROLL_HEIGHT) {
            traderScroll = Math.clamp(traderScroll - (int) Math.signum(vertical), 0,
                    Math.max(0, menu.traderOffers().size() - 5));
            return true;
        }
        if (drawerOpen && x >= leftPos + 281 && x <= leftPos + 459 && y >= topPos && y <= topPos + 111) {
            // Scrolling down over the drawer asks for the next page, and scrolling up for the
            // previous one.
            page(vertical < 0 ? 1 : -1);
            return true;
        }
        scroll = Math.clamp(scroll - (int) Math.signum(vertical), 0, Math.max(0, visibleOffers.size() - 7));
        return true;
    }

    @Override
    public boolean keyPressed(int key, int scan, int modifiers) {
        // A focused box takes every key, including the inventory key that would otherwise close
        // the screen; Escape only removes focus instead of closing.
        if (rollSearch != null && rollSearch.isFocused()) {
            if (key == GLFW.GLFW_KEY_ESCAPE) { rollSearch.setFocused(false); return true; }
            rollSearch.keyPressed(key, scan, modifiers);
            return true;
        }
        if (search != null && search.isFocused()) {
            if (key == GLFW.GLFW_KEY_ESCAPE) { search.setFocused(false); return true; }
            search.keyPressed(key, scan, modifiers);
            return true;
        }
        return super.keyPressed(key, scan, modifiers);
    }

    @Override
    public boolean charTyped(char character, int modifiers) {
        // Typed characters go to the focused box, with the roll search taking precedence over the
        // book search.
        if (rollSearch != null && rollSearch.isFocused()) return rollSearch.charTyped(character, modifiers);
        return search != null && search.isFocused() ? search.charTyped(character, modifiers) : super.charTyped(character, modifiers);
    }

    @Override
    protected boolean hasClickedOutside(double x, double y, int guiLeft, int guiTop, int button) {
        // Clicks on the side panels, the suggestion area below the roll panel (220 rather than
        // 192) and the toolbar strip above the panel count as inside the screen, so they are not
        // handled as clicks outside the container.
        if (rollOpen && x >= leftPos + 281 && x <= leftPos + 281 + ROLL_WIDTH && y >= rollY()
                && y <= rollY() + 220) return false;
        if (drawerOpen && x >= leftPos + 281 && x <= leftPos + 459 && y >= topPos && y <= topPos + 111) return false;
        if (y >= topPos - 22 && y < topPos && x >= leftPos && x < leftPos + imageWidth) return false;
        return super.hasClickedOutside(x, y, guiLeft, guiTop, button);
    }

    /**
     * Lists the rectangles the screen draws outside its main image: the toolbar, the guide strip,
     * the drawer and the roll panel, including the suggestion area while the roll search is
     * focused.
     */
    public List<Rect2i> extraAreas() {
        List<Rect2i> areas = new ArrayList<>();
        areas.add(new Rect2i(leftPos, topPos - 24, imageWidth, 24));
        if (guideWidth > 0) areas.add(new Rect2i(leftPos - guideWidth - 5, topPos + 18, guideWidth, 140));
        if (drawerOpen) areas.add(new Rect2i(leftPos + 281, topPos, 178, 111));
        if (rollOpen) areas.add(new Rect2i(leftPos + 281, rollY(), ROLL_WIDTH,
                rollSearch != null && rollSearch.isFocused() ? 220 : 192));
        return areas;
    }

    private String fit(String text, int pixels) {
        // Shortens over-long text to width minus 6 pixels and adds an ellipsis; text that fits is
        // returned unchanged.
        return font.width(text) <= pixels ? text : font.plainSubstrByWidth(text, Math.max(0, pixels - 6)) + "…";
    }

    private static Book book(MerchantOffer offer) { return bookStack(offer.getResult()); }

    /**
     * Only stacks with exactly one enchantment count as books. The price range is 2 + 3 × level to
     * 6 + 13 × level emeralds, doubled for DOUBLE_TRADE_PRICE enchantments and capped at 64. For
     * level 3 that is 11 to 45, and doubled it is 22 to 64.
     */
    private static Book bookStack(ItemStack stack) {
        var enchantments = EnchantmentHelper.getEnchantmentsForCrafting(stack);
        if (enchantments.size() != 1) return null;
        var entry = enchantments.entrySet().iterator().next();
        Holder<Enchantment> enchantment = entry.getKey();
        int level = entry.getIntValue();
        int multiplier = enchantment.is(EnchantmentTags.DOUBLE_TRADE_PRICE) ? 2 : 1;
        String name = Enchantment.getFullname(enchantment, level).getString();
        // The registry id is added to the search text, so searching by id finds a book as well as
        // searching by its displayed name.
        String id = enchantment.unwrapKey().map(key -> key.location().toString()).orElse("");
        return new Book(name, (name + " " + id).toLowerCase(Locale.ROOT),
                Math.min(64, (2 + 3 * level) * multiplier), Math.min(64, (6 + 13 * level) * multiplier));
    }

    private record Book(String name, String searchText, int minimum, int maximum) {
        /**
         * Ranks a price by where it falls in the range. For 11 to 45: 20 gives 9 / 34 = 0.26, so 1
         * (Good); 30 gives 0.56, so 2 (Fair); 40 gives 0.85, so 3 (Expensive). Math.max(1, ...)
         * avoids dividing by zero when the minimum and maximum are equal.
         */
        int quality(int original) {
            double ratio = (double) (original - minimum) / Math.max(1, maximum - minimum);
            return ratio <= 1.0 / 3 ? 1 : ratio < 2.0 / 3 ? 2 : 3;
        }
        /**
         * Colours follow the quality: green for 1, yellow for 2 and red for 3.
         */
        int color(int original) { return switch (quality(original)) { case 1 -> 0xFF55FF55; case 2 -> 0xFFFFD75A; default -> 0xFFFF5555; }; }
    }
}
