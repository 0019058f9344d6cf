/*
 * Client-only code that registers screen factories for the library menu and the market menu, and
 * implements the library screen. The screen draws a left panel showing either book trade rows or a
 * grid of villager slots, depending on the menu's view state, and a right panel of fixed
 * instructions above the player inventory. Clicks on page buttons, book rows and the insert slot
 * become inventory button clicks, which the menu interprets by id. A text filter dims non-matching
 * book rows and blocks clicks on them. Row prices and names are parsed from each summary book's
 * custom name.
 */
package dev.marc.easyvillagerslibrary.client;

import de.maxhenkel.easyvillagers.items.ModItems;

import dev.marc.easyvillagerslibrary.EasyVillagersEnchantmentLibrary;
import dev.marc.easyvillagerslibrary.blockentity.EnchantmentLibraryBlockEntity;
import dev.marc.easyvillagerslibrary.menu.EnchantmentLibraryMenu;
import dev.marc.easyvillagerslibrary.registry.LibraryRegistries;

import it.unimi.dsi.fastutil.objects.Object2IntMap;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;

import org.lwjgl.glfw.GLFW;

@EventBusSubscriber(modid = EasyVillagersEnchantmentLibrary.MOD_ID, bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class LibraryClient {
    private LibraryClient() {
    }

    @SubscribeEvent
    public static void registerScreens(RegisterMenuScreensEvent event) {
        // Binds each menu type to its screen constructor, so the client builds the matching screen
        // whenever that menu is opened.
        event.register(LibraryRegistries.ENCHANTMENT_LIBRARY_MENU.get(), EnchantmentLibraryScreen::new);
        event.register(LibraryRegistries.LIBRARY_MARKET_MENU.get(), LibraryMarketScreen::new);
    }

    private static final class EnchantmentLibraryScreen extends AbstractContainerScreen<EnchantmentLibraryMenu> {
        private static final int LEFT_WIDTH = 178;
        private static final int RIGHT_X = 184;
        private static final int RIGHT_WIDTH = 172;
        /**
         * The left panel runs from y 25 to this value, giving it a height of 135; the player
         * inventory area starts just below it at 163.
         */
        private static final int TOP_CONTENT_BOTTOM = 160;
        private static final int ROLL_MATCH_ROWS = 3;
        /**
         * Book rows start 48 px below topPos and are spaced 20 px apart but drawn 18 px tall,
         * leaving a 2 px gap. Rendering, click hit tests and tooltip hit tests all reuse these two
         * values.
         */
        private static final int BOOK_ROW_Y = 48;
        private static final int BOOK_ROW_HEIGHT = 20;

        private EditBox bookFilter;
        private EditBox rollFilter;
        private final List<Button> rollMatchButtons = new ArrayList<>();
        private List<RollChoice> rollChoices = List.of();

        /**
         * The screen is 360 by 248, and the inventory title at y 153 sits just above the slot
         * grid, which starts at 164.
         */
        private EnchantmentLibraryScreen(EnchantmentLibraryMenu menu, Inventory inventory, Component title) {
            super(menu, inventory, title);
            imageWidth = 360;
            imageHeight = 248;
            inventoryLabelY = 153;
        }

        @Override
        protected void init() {
            super.init();

            // The filter text is read fresh on each frame and each click, so there is no cached
            // match state to keep in sync.
            bookFilter = new EditBox(font, leftPos + 7, topPos + 29, 137, 12, Component.literal("Filter books"));
            bookFilter.setHint(Component.literal("Filter books..."));
            bookFilter.setMaxLength(64);
            addRenderableWidget(bookFilter);

            // selectPage sends the page index as the button id, so Books sends 0 and Villagers
            // sends 1.
            addRenderableWidget(Button.builder(Component.literal("Books"), button -> selectPage(0))
                    .bounds(leftPos + 7, topPos + 6, 42, 14).build());
            addRenderableWidget(Button.builder(Component.literal("Villagers"), button -> selectPage(1))
                    .bounds(leftPos + 52, topPos + 6, 65, 14).build());
            addRenderableWidget(Button.builder(Component.literal("Open trades"), button -> openBookMarket())
                    .bounds(leftPos + 120, topPos + 6, 54, 14).build());
        }

        private void selectPage(int page) {
            Minecraft.getInstance().gameMode.handleInventoryButtonClick(menu.containerId, page);
        }

        private void openBookMarket() {
            // Every row click and the "Open trades" button use this button.
            Minecraft.getInstance().gameMode.handleInventoryButtonClick(menu.containerId,
                    EnchantmentLibraryMenu.OPEN_BOOK_MARKET_BUTTON);
        }

        @Override
        protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
            graphics.fill(leftPos - 3, topPos - 3, leftPos + imageWidth + 3, topPos + imageHeight + 3, 0xFF202020);
            graphics.fill(leftPos, topPos, leftPos + imageWidth, topPos + imageHeight, 0xFFC6C6C6);
            graphics.fill(leftPos + 3, topPos + 3, leftPos + imageWidth - 3, topPos + imageHeight - 3, 0xFF8B8B8B);
            drawPanel(graphics, leftPos + 4, topPos + 25, LEFT_WIDTH - 8, TOP_CONTENT_BOTTOM - 25);
            drawPanel(graphics, leftPos + RIGHT_X, topPos + 25, RIGHT_WIDTH, 198);
            // This light fill lies under the 27 storage slots drawn from y 164 and the hotbar at y
            // 224, which is 164 + 3 × 18 + 6, leaving a 6 px gap.
            graphics.fill(leftPos + 4, topPos + 163, leftPos + LEFT_WIDTH - 4, topPos + imageHeight - 4, 0xFFC6C6C6);
            if (menu.isBookView()) {
                renderBookRows(graphics);
            } else {
                renderVillagerPage(graphics);
            }
            renderTraderRollHint(graphics);
            for (int row = 0; row < 3; row++) {
                for (int column = 0; column < 9; column++) {
                    drawSlot(graphics, leftPos + 8 + column * 18, topPos + 164 + row * 18);
                }
            }
            for (int column = 0; column < 9; column++) {
                drawSlot(graphics, leftPos + 8 + column * 18, topPos + 224);
            }
        }

        @Override
        public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
            // On the villager page the filter is hidden and also unfocused, because
            // handleFocusedInput acts on any focused box, whether or not it is visible.
            bookFilter.visible = menu.isBookView();
            if (!bookFilter.visible) {
                bookFilter.setFocused(false);
            }
            super.render(graphics, mouseX, mouseY, partialTick);
            // The book tooltip is drawn after the standard slot tooltip, so it appears on top.
            renderTooltip(graphics, mouseX, mouseY);
            renderBookTooltip(graphics, mouseX, mouseY);
        }

        private static void drawPanel(GuiGraphics graphics, int x, int y, int width, int height) {
            graphics.fill(x - 1, y - 1, x + width + 1, y + height + 1, 0xFF373737);
            graphics.fill(x, y, x + width, y + height, 0xFF555555);
            graphics.fill(x + 2, y + 2, x + width - 2, y + height - 2, 0xFFAAAAAA);
        }

        private static void drawSlot(GuiGraphics graphics, int x, int y) {
            graphics.fill(x, y, x + 18, y + 18, 0xFF373737);
            graphics.fill(x + 1, y + 1, x + 17, y + 17, 0xFF8B8B8B);
            graphics.fill(x + 2, y + 2, x + 16, y + 16, 0xFF555555);
        }

        /**
         * Rows that do not match the filter are dimmed and left blank rather than removed, so row
         * n on screen is always summary index n. Matching is a lowercase substring test on
         * bookName.
         */
        private void renderBookRows(GuiGraphics graphics) {
            String filter = bookFilter.getValue().trim().toLowerCase(Locale.ROOT);
            for (int row = 0; row < EnchantmentLibraryBlockEntity.BOOK_TRADE_ROWS; row++) {
                ItemStack book = menu.summaryAt(row);
                int x = leftPos + 7;
                int y = topPos + BOOK_ROW_Y + row * BOOK_ROW_HEIGHT;
                boolean matches = filter.isEmpty() || bookName(book).toLowerCase(Locale.ROOT).contains(filter);
                int background = matches ? 0xFFB8B8B8 : 0xFF777777;
                graphics.fill(x, y, x + 164, y + 18, 0xFF373737);
                graphics.fill(x + 1, y + 1, x + 163, y + 17, background);
                if (!book.isEmpty() && matches) {
                    TradePrice price = tradePrice(book);
                    graphics.renderItem(new ItemStack(Items.EMERALD), x + 3, y + 1);
                    // A book without a parseable price shows 0. The number turns green only when
                    // the price came from a BEST marker.
                    graphics.drawString(font,
                            Integer.toString(price == null ? 0 : price.emeralds()), x + 18, y + 5,
                            price != null && price.cheapest() ? 0xFF2BAA2B : 0xFFAA3333, false);
                    graphics.renderItem(new ItemStack(Items.BOOK), x + 45, y + 1);
                    graphics.drawString(font, Component.literal("→"), x + 66, y + 5, 0xFF3F3F3F, false);
                    graphics.renderItem(book, x + 82, y + 1);
                    graphics.renderItemDecorations(font, book, x + 82, y + 1);
                    // The name is shortened with an ellipsis to fit in 57 px, the space left of
                    // the 164 px row after the icons.
                    graphics.drawString(font, Component.literal(fit(bookName(book), 57)),
                            x + 102, y + 5, 0xFF2B2B2B, false);
                }
            }
        }

        private void renderVillagerPage(GuiGraphics graphics) {
            graphics.drawString(font, Component.literal("Left-click: trades   Right-click: remove"),
                    leftPos + 8, topPos + 38, 0xFF3F3F3F, false);
            // Slot frames are laid out 9 per row; for example, index 10 falls in column 1, row 1,
            // at (leftPos + 26, topPos + 66).
            for (int index = 0; index < EnchantmentLibraryBlockEntity.SUMMARY_SLOTS; index++) {
                drawSlot(graphics, leftPos + 8 + (index % 9) * 18, topPos + 48 + (index / 9) * 18);
            }
        }

        /**
         * The instructions are static text drawn on both pages, and the slot drawn at (RIGHT_X +
         * 7, 38) is the one mouseClicked tests for inserts.
         */
        private void renderTraderRollHint(GuiGraphics graphics) {
            int x = leftPos + RIGHT_X;
            int y = topPos;
            graphics.drawString(font, Component.literal("INSERT VILLAGER"),
                    x + 6, y + 29, 0xFF3F3F3F, false);
            drawSlot(graphics, x + 7, y + 38);

            graphics.drawString(font, Component.literal("Pick up an Easy Villager"),
                    x + 31, y + 42, 0xFF3F3F3F, false);
            graphics.drawString(font, Component.literal("and click this slot."),
                    x + 31, y + 56, 0xFF3F3F3F, false);
            graphics.drawString(font, Component.literal("Shift-clicking one below"),
                    x + 6, y + 86, 0xFF3F3F3F, false);
            graphics.drawString(font, Component.literal("also inserts it directly."),
                    x + 6, y + 100, 0xFF3F3F3F, false);

            graphics.drawString(font, Component.literal("TRADER ROLLING"),
                    x + 6, y + 132, 0xFF3F3F3F, false);
            graphics.drawString(font, Component.literal("Put this Library next to"),
                    x + 6, y + 151, 0xFF3F3F3F, false);
            graphics.drawString(font, Component.literal("an Easy Villagers Trader."),
                    x + 6, y + 165, 0xFF3F3F3F, false);
        }

        @Override
        protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
            graphics.drawString(font, Component.literal("Enchantment Library"), 8, 7, 0xFF3F3F3F, false);
            if (menu.isBookView()) {
                graphics.drawString(font, Component.literal("Highest-level books — click a row to trade"),
                        8, 36, 0xFF3F3F3F, false);
            } else {
                graphics.drawString(font, Component.literal("Stored finished villagers"), 8, 28, 0xFF3F3F3F, false);
            }
            graphics.drawString(font, this.playerInventoryTitle, 8, inventoryLabelY, 0xFF3F3F3F, false);
        }

        @Override
        public boolean mouseClicked(double mouseX, double mouseY, int button) {
            // The insert test runs before the row test, so it takes priority; it also runs on both
            // pages.
            int insertX = leftPos + RIGHT_X + 7;
            int insertY = topPos + 38;
            // Only a left-click inside the 18 px insert slot drawn at (RIGHT_X + 7, 38), while the
            // cursor holds an Easy Villager, sends the insert button. Other clicks fall through.
            if (button == 0
                    && mouseX >= insertX && mouseX < insertX + 18
                    && mouseY >= insertY && mouseY < insertY + 18
                    && menu.getCarried().is(ModItems.VILLAGER.get())) {
                Minecraft.getInstance().gameMode.handleInventoryButtonClick(
                        menu.containerId, EnchantmentLibraryMenu.INSERT_CARRIED_VILLAGER_BUTTON);
                return true;
            }
            if (menu.isBookView() && button == 0
                    && mouseX >= leftPos + 7 && mouseX < leftPos + LEFT_WIDTH - 4
                    && mouseY >= topPos + BOOK_ROW_Y
                    && mouseY < topPos + BOOK_ROW_Y + EnchantmentLibraryBlockEntity.BOOK_TRADE_ROWS * BOOK_ROW_HEIGHT) {
                // For example, mouseY = topPos + 95 gives (95 − 48) / 20 = 2, the third row.
                // Clicks that land in a 2 px gap still count as the row above.
                int row = (int) ((mouseY - (topPos + BOOK_ROW_Y)) / BOOK_ROW_HEIGHT);
                ItemStack book = menu.summaryAt(row);
                String filter = bookFilter.getValue().trim().toLowerCase(Locale.ROOT);
                // This applies the same filter test as renderBookRows, so empty or dimmed rows
                // ignore the click and pass it on to the default handling.
                if (!book.isEmpty() && (filter.isEmpty()
                        || bookName(book).toLowerCase(Locale.ROOT).contains(filter))) {
                    openBookMarket();
                    return true;
                }
            }
            return super.mouseClicked(mouseX, mouseY, button);
        }

        @Override
        public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
            // While the filter is focused it consumes every key, so the default handling never
            // sees the inventory key and typing cannot close the screen.
            if (handleFocusedInput(bookFilter, keyCode, scanCode, modifiers, false)) {
                return true;
            }
            return super.keyPressed(keyCode, scanCode, modifiers);
        }

        private boolean handleFocusedInput(EditBox box, int keyCode, int scanCode, int modifiers,
                                           boolean chooseOnEnter) {
            if (box == null || !box.isFocused()) {
                return false;
            }
            // Enter and keypad Enter pick the first listed match when chooseOnEnter is set.
            if (chooseOnEnter && (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER)) {
                chooseRollChoice(0);
                return true;
            }
            // Escape only unfocuses the box. A second Escape then closes the screen normally.
            if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
                box.setFocused(false);
                return true;
            }
            // The method reports the key as handled even when the box ignores it, which keeps
            // stray keys from reaching slot hotkeys.
            box.keyPressed(keyCode, scanCode, modifiers);
            return true;
        }

        @Override
        public boolean charTyped(char character, int modifiers) {
            // Characters go to the filter only while it is focused; otherwise they follow the
            // default path.
            if (bookFilter.isFocused() && bookFilter.charTyped(character, modifiers)) {
                return true;
            }
            return super.charTyped(character, modifiers);
        }

        private void updateRollChoices() {
            String filter = rollFilter == null ? "" : rollFilter.getValue().trim().toLowerCase(Locale.ROOT);
            if (filter.isEmpty() || Minecraft.getInstance().level == null) {
                rollChoices = List.of();
            } else {
                Registry<Enchantment> enchantments = Minecraft.getInstance().level.registryAccess()
                        .registryOrThrow(Registries.ENCHANTMENT);
                rollChoices = enchantments.holders()
                        .map(holder -> RollChoice.of(holder, holder.value().getMaxLevel(),
                                enchantments.getId(holder.value())))
                        .filter(choice -> choice.searchText().contains(filter))
                        .sorted(Comparator.comparing(RollChoice::name))
                        .limit(ROLL_MATCH_ROWS).toList();
            }
            for (int i = 0; i < rollMatchButtons.size(); i++) {
                if (i < rollChoices.size()) {
                    rollMatchButtons.get(i).setMessage(Component.literal(
                            fit(rollChoices.get(i).name(), RIGHT_WIDTH - 31)));
                }
            }
        }

        private void chooseRollChoice(int index) {
            if (index < 0 || index >= rollChoices.size()) {
                return;
            }
            RollChoice choice = rollChoices.get(index);
            Minecraft.getInstance().gameMode.handleInventoryButtonClick(menu.containerId,
                    EnchantmentLibraryMenu.rollTargetButtonId(choice.rawRegistryId()));
        }

        private void renderBookTooltip(GuiGraphics graphics, int mouseX, int mouseY) {
            // The bounds match the click hit test, but unlike a click this does not apply the
            // filter, so dimmed rows still show their tooltip.
            if (!menu.isBookView() || mouseX < leftPos + 7 || mouseX >= leftPos + LEFT_WIDTH - 4
                    || mouseY < topPos + BOOK_ROW_Y
                    || mouseY >= topPos + BOOK_ROW_Y + EnchantmentLibraryBlockEntity.BOOK_TRADE_ROWS * BOOK_ROW_HEIGHT) {
                return;
            }
            int row = (int) (mouseY - (topPos + BOOK_ROW_Y)) / BOOK_ROW_HEIGHT;
            ItemStack book = menu.summaryAt(row);
            if (book.isEmpty()) {
                return;
            }
            TradePrice price = tradePrice(book);
            List<Component> lines = new ArrayList<>();
            lines.add(Component.literal(bookName(book)).withStyle(ChatFormatting.AQUA));
            if (price != null) {
                // The price line appears only when a marker parses; the hint line below is always
                // added.
                lines.add(Component.literal((price.cheapest() ? "Cheapest" : "Higher") + " original price: "
                                + price.emeralds() + " emeralds")
                        .withStyle(price.cheapest() ? ChatFormatting.GREEN : ChatFormatting.RED));
            }
            lines.add(Component.literal("Click to open all real trades").withStyle(ChatFormatting.GRAY));
            graphics.renderTooltip(font,
                    lines.stream().map(Component::getVisualOrderText).toList(), mouseX, mouseY);
        }

        // The price is read from the summary book's custom name, after a " | BEST " or " | MORE " marker.
        private static TradePrice tradePrice(ItemStack stack) {
            // Example: "Sharpness V | BEST 12 | x" has the marker at index 11, so start = 19, the
            // next " |" is at 21, and the result is "12", giving TradePrice(12, true). Without a
            // later " |", the rest of the string is parsed.
            Component name = stack.get(DataComponents.CUSTOM_NAME);
            if (name == null) {
                return null;
            }
            String text = name.getString();
            int bestIndex = text.indexOf(" | BEST ");
            int moreIndex = text.indexOf(" | MORE ");
            // If both markers are present, BEST wins and the price counts as cheapest.
            int marker = bestIndex >= 0 ? bestIndex : moreIndex;
            if (marker < 0) {
                return null;
            }
            // " | BEST " and " | MORE " are both 8 characters long, so a single offset works for
            // either marker.
            int start = marker + " | BEST ".length();
            int end = text.indexOf(" |", start);
            // Text after the marker that is not a number yields null, which is treated the same as
            // having no price.
            try {
                return new TradePrice(Integer.parseInt(end < 0
                        ? text.substring(start) : text.substring(start, end)), bestIndex >= 0);
            } catch (NumberFormatException ignored) {
                return null;
            }
        }

        /**
         * The name comes from three sources, tried in order: the custom name up to " | ", the full
         * name of a single-enchantment book, then the hover name. A custom name that starts with "
         * | " has its divider at 0, so it falls through to the next source.
         */
        private static String bookName(ItemStack stack) {
            if (stack.isEmpty()) {
                return "";
            }
            Component customName = stack.get(DataComponents.CUSTOM_NAME);
            String custom = customName == null ? "" : customName.getString();
            int divider = custom.indexOf(" | ");
            if (divider > 0) {
                return custom.substring(0, divider);
            }
            ItemEnchantments enchantments = EnchantmentHelper.getEnchantmentsForCrafting(stack);
            if (stack.is(Items.ENCHANTED_BOOK) && enchantments.size() == 1) {
                Object2IntMap.Entry<Holder<Enchantment>> entry = enchantments.entrySet().iterator().next();
                return Enchantment.getFullname(entry.getKey(), entry.getIntValue()).getString();
            }
            return stack.getHoverName().getString();
        }

        /**
         * Characters are dropped one at a time until the text plus "…" fits. If even a single
         * character with "…" is too wide, only "…" is returned.
         */
        private String fit(String text, int maxWidth) {
            if (font.width(text) <= maxWidth) {
                return text;
            }
            int end = text.length();
            while (end > 0 && font.width(text.substring(0, end) + "…") > maxWidth) {
                end--;
            }
            return end <= 0 ? "…" : text.substring(0, end) + "…";
        }

        private record RollChoice(String name, String searchText, int rawRegistryId) {
            private static RollChoice of(Holder<Enchantment> enchantment, int level, int rawRegistryId) {
                String id = enchantment.unwrapKey()
                        .map(key -> key.location().toString()).orElse("unknown");
                String name = Enchantment.getFullname(enchantment, level).getString();
                return new RollChoice(name, (name + " " + id).toLowerCase(Locale.ROOT), rawRegistryId);
            }
        }

        /**
         * cheapest is true only when the price was read after a BEST marker.
         */
        private record TradePrice(int emeralds, boolean cheapest) {
        }
    }

}
