/*
 * Plays the library block through console lines, in a fresh game per test, and checks the printed
 * screen, inventory and dropped-item listings. library places and opens the block, and insert
 * shift-clicks a given villager in from the first hotbar slot. Because stored villagers get random
 * offers, insertUntil keeps storing until a predicate on the screen holds. rows parses the Books
 * view into Row values, and click finds the nth listed widget or slot with a given prefix and
 * clicks 2 pixels inside it before ticking. FIRST_COST reads one price from a merchant screen, for
 * comparing discounts and restocks.
 */
package dev.marc.easyvillagerslibrary;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * Jobs 4-11: the Enchantment Library block played at the console, and the rules they rest on. The library stands at
 * 0 0 0; its screen (360 x 248) sits at 140,116 on the 640 x 480 GUI, so the hotbar's first slot is at 148,340, the
 * INSERT VILLAGER slot at 331,154, the villager grid from 148,164 and the first book row at 147,164.
 */
class LibraryBlockTest {
    /**
     * A point inside the first hotbar slot, which starts at 148,340.
     */
    private static final String HOTBAR_0 = "150 342";
    /**
     * The groups are book, BEST or MORE, current price and original price.
     */
    private static final Pattern ROW = Pattern.compile(
            "(?m)^item \\d+,\\d+ (.+) \\| (BEST|MORE) (\\d+) \\| Original (\\d+) \\| Villager #\\d+ x1");
    /** The first cost of the first trade on a merchant screen at 182,157, with its count. */
    private static final Pattern FIRST_COST = Pattern.compile("(?m)^item 192,177 .* x(\\d+)$");

    /**
     * best is true for a row marked BEST.
     */
    private record Row(String book, boolean best, int price, int original) {
    }

    /** A fresh game with a placed library whose screen is open. */
    private static GameSession library() throws Exception {
        GameSession game = GameSession.start();
        game.run("give library", "place 0 0 0", "use 0 0 0");
        return game;
    }

    /** Gives a villager (it lands in the empty first hotbar slot) and shift-clicks it into the library. */
    private static void insert(GameSession game, String villager) throws Exception {
        game.run("give villager " + villager, "click " + HOTBAR_0 + " shift");
    }

    /** Clicks inside the nth thing the screen lists on a line starting with what ("slot 94 ", "widget Button "), then ticks. */
    private static String click(GameSession game, String what, int nth, String flags) throws Exception {
        String screen = game.run("screen");
        // The prefix is matched literally, and the optional "at " lets the same pattern fit both
        // slot lines and widget lines.
        Matcher at = Pattern.compile("(?m)^" + Pattern.quote(what) + "(?:at )?(\\d+),(\\d+)").matcher(screen);
        // Calls find nth+1 times, so nth counts from 0; it fails if fewer matches are listed.
        for (int i = 0; i <= nth; i++) {
            assertTrue(at.find(), what + " in\n" + screen);
        }
        return game.run("click " + (Integer.parseInt(at.group(1)) + 2) + " " + (Integer.parseInt(at.group(2)) + 2) + flags, "tick");
    }

    private static List<Row> rows(String screen) {
        List<Row> rows = new ArrayList<>();
        for (Matcher row = ROW.matcher(screen); row.find(); ) {
            rows.add(new Row(row.group(1), row.group(2).equals("BEST"), Integer.parseInt(row.group(3)), Integer.parseInt(row.group(4))));
        }
        return rows;
    }

    /** Stores fresh villagers (each becomes a librarian with random offers) until the Books view shows what is wanted. */
    private static String insertUntil(GameSession game, Predicate<String> wanted) throws Exception {
        for (int i = 0; i < 1000; i++) {
            insert(game, "none");
            String screen = game.run("screen");
            if (wanted.test(screen)) {
                return screen;
            }
        }
        // Reached only if none of the 1000 listings satisfied the predicate.
        throw new AssertionError("not seen after 1000 villagers");
    }

    @Test
    void job4PlacedLibraryOpensItsScreenOnTheBooksView() throws Exception {
        GameSession game = library();
        String screen = game.run("screen");
        assertTrue(screen.startsWith("screen \"Enchantment Library (0 villagers)\" EnchantmentLibraryScreen"), screen);
        assertTrue(screen.contains("\"Highest-level books — click a row to trade\""), screen);
        assertEquals("The inventory is empty.\n", game.run("inv"));
    }

    @Test
    void job5InsertsFromTheCursorAndByShiftClickMakesOnlyFreshAdultsLibrariansAndRefusesOtherItems() throws Exception {
        GameSession game = library();
        // A plain click picks the villager onto the cursor, and the click at 335,158 puts it into
        // the INSERT VILLAGER slot.
        game.run("give villager", "click " + HOTBAR_0);
        assertTrue(game.run("inv").contains("cursor: Villager x1 (none, xp 0, 0 offers)"));
        game.run("click 335 158");
        // The nitwit, the baby and the villager with xp are stored unchanged. Only the fresh adult
        // from the cursor becomes a librarian, as the inventory listing below shows.
        for (String villager : List.of("nitwit", "baby", "xp 5")) {
            insert(game, villager);
        }
        // The emerald is refused and stays in hotbar slot 0.
        game.run("give emerald", "click " + HOTBAR_0 + " shift");
        assertEquals("slot 0: Emerald x1 (selected)\n", game.run("inv"));
        // button 1 switches to the villager grid, and each right-click on its first cell takes a
        // villager into the inventory.
        game.run("key escape", "use 0 0 0", "button 1");
        assertTrue(game.run("screen").startsWith("screen \"Enchantment Library (4 villagers)\""));
        for (int i = 0; i < 4; i++) {
            game.run("click 150 166 right");
        }
        assertEquals("""
                slot 0: Emerald x1 (selected)
                slot 1: Villager x1 (librarian, xp 0, 2 offers)
                slot 2: Villager x1 (nitwit, xp 0, 0 offers)
                slot 3: Villager x1 (none, baby, xp 0, 0 offers)
                slot 4: Villager x1 (none, xp 5, 0 offers)
                """, game.run("inv"));
    }

    @Test
    void job6BooksViewListsSortedMaxLevelOffersGreysFilteredRowsAndOpensTheMarket() throws Exception {
        GameSession game = library();
        List<Row> rows = rows(insertUntil(game, screen -> !rows(screen).isEmpty()));
        // Rows must be ordered by book name and, within a name, by original price.
        for (int i = 1; i < rows.size(); i++) {
            Row before = rows.get(i - 1), row = rows.get(i);
            int order = before.book().compareTo(row.book());
            assertTrue(order < 0 || order == 0 && before.original() <= row.original(), rows.toString());
        }
        Row first = rows.getFirst();
        String tooltip = game.run("hover 200 170");
        assertTrue(tooltip.contains("  " + first.book() + "\n  Cheapest original price: " + first.original() + " emeralds\n"), tooltip);
        // Typing zzz in the search box at 200,150 hides every row; clicking where the first row
        // was then leaves the library screen open.
        game.run("click 200 150", "type zzz");
        assertEquals(List.of(), rows(game.run("screen")));
        game.run("click 200 170");
        assertTrue(game.run("screen").contains("EnchantmentLibraryScreen"));
        // Three backspaces erase zzz before the full book name is typed.
        game.run("click 200 150", "key backspace", "key backspace", "key backspace", "type " + first.book());
        assertEquals(first, rows(game.run("screen")).getFirst());
        game.run("click 200 170", "tick");
        assertTrue(game.run("screen").startsWith("screen \"Enchantment Library\" LibraryMarketScreen"));
    }

    @Test
    void bestMarksEachBooksCheapestOriginalPriceMoreTheRestAndHeroLowersOnlyTheCurrentPrice() throws Exception {
        GameSession game = library();
        // Waits for a MORE row, so at least one book has two offers.
        List<Row> rows = rows(insertUntil(game, screen -> screen.contains("| MORE ")));
        for (Row row : rows) {
            // Rows are ordered by original price within a name, so a book's first row is its
            // cheapest. BEST must mark exactly the rows at that price, and without Hero the
            // current price equals the original.
            Row cheapest = rows.stream().filter(other -> other.book().equals(row.book())).findFirst().orElseThrow();
            assertEquals(row.original() == cheapest.original(), row.best(), rows.toString());
            assertEquals(row.original(), row.price());
        }
        // After reopening with Hero on, book, mark and original must match row for row, and only
        // the current price is lower.
        game.run("hero on", "key escape", "use 0 0 0");
        List<Row> hero = rows(game.run("screen"));
        assertEquals(rows.size(), hero.size());
        for (int i = 0; i < rows.size(); i++) {
            Row before = rows.get(i), now = hero.get(i);
            assertEquals(List.of(before.book(), before.best(), before.original()), List.of(now.book(), now.best(), now.original()));
            assertTrue(now.price() < now.original(), hero.toString());
        }
    }

    @Test
    void job7VillagerTradesOnItsOwnScreenIsSavedAndTakenOutOrDroppedWhenTheInventoryIsFull() throws Exception {
        GameSession game = library();
        insert(game, "librarian");
        insert(game, "baby");
        // Clicking the baby's cell at 168,166 leaves the library screen open.
        game.run("give emerald 64", "give book", "give paper 64", "button 1", "click 168 166");
        assertTrue(game.run("screen").contains("EnchantmentLibraryScreen"), "a baby does not trade");
        // Hovering a stored villager shows its number, the name used by the market rows.
        assertTrue(game.run("hover 150 166").contains("  Villager #1 | "), "the stored villager's name shows on hover");
        game.run("click 150 166");
        assertTrue(game.run("screen").startsWith("screen \"Librarian\" MerchantScreen"));
        Matcher cost = FIRST_COST.matcher(game.run("screen"));
        assertTrue(cost.find());
        int base = Integer.parseInt(cost.group(1));
        game.run("key escape", "hero on", "use 0 0 0", "button 1", "click 150 166");
        cost.reset(game.run("screen"));
        assertTrue(cost.find());
        // Hero takes 30% of the base cost, rounded down and at least 1: a base of 10 costs 10 - 3
        // = 7.
        assertEquals(base - Math.max(1, base * 3 / 10), Integer.parseInt(cost.group(1)), "Hero of the Village applies once");
        // Makes one trade, closes and ticks so the villager is stored back, then right-clicks to
        // take it out with its gained xp.
        game.run("click 200 180", "click 404 196 shift", "key escape", "tick", "use 0 0 0", "button 1", "click 150 166 right");
        assertTrue(game.run("inv").matches("(?s).*Villager x1 \\(librarian, xp [1-9], 2 offers\\).*"), game.run("inv"));
        // 2304 paper is 36 stacks, enough to fill the inventory, so the villager taken next drops
        // into the world.
        game.run("give paper 2304", "click 150 166 right");
        assertTrue(game.run("items").contains("Villager x1 (none, baby, xp 0, 0 offers) at "));
    }

    @Test
    @Timeout(value = 20, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
    void job8RollViewTargetSlotTakesAnEnchantedBookOrIsClearedAndButtonsSetAMaxLevelTarget() throws Exception {
        GameSession game = library();
        // In the Roll view (button 2), the Mending book moves from the hotbar into the target slot
        // at 287,167; a second round trip takes it out again.
        game.run("give enchanted_book minecraft:mending 1", "button 2", "click " + HOTBAR_0, "click 287 167");
        assertTrue(game.run("screen").contains("slot 50 at 285,165: Enchanted Book x1 (Mending)\n"));
        game.run("click " + HOTBAR_0, "click 287 167");
        assertFalse(game.run("screen").contains("slot 50 at 285,165:"));
        game.run("button 10032"); // sharpness has raw id 32
        assertTrue(game.run("screen").contains("slot 50 at 285,165: Enchanted Book x1 (Sharpness V)\n"));
        // After button 99999 and a plain book brought to the target, the target must still be
        // Sharpness V.
        game.run("button 99999", "give book", "click 168 342", "click 287 167", "click 168 342");
        assertTrue(game.run("screen").contains("slot 50 at 285,165: Enchanted Book x1 (Sharpness V)\n"));
        game.run("click " + HOTBAR_0 + " shift");
        // The shift-click must show Mending both in the target and in hotbar slot 94.
        String screen = game.run("screen");
        assertTrue(screen.contains("slot 50 at 285,165: Enchanted Book x1 (Mending)\n")
                && screen.contains("slot 94 at 148,340: Enchanted Book x1 (Mending)\n"), screen);
    }

    @Test
    void job9UsedLibrariansRestockAfterTheTraderDelayUnlessTrading() throws Exception {
        GameSession game = library();
        insert(game, "librarian");
        game.run("give emerald 832", "give paper 448", "give book 12", "button 1", "click 150 166", "screen");
        // Trades the first offer up to 20 rounds, until it shows the × out-of-stock mark.
        for (int round = 0; round < 20 && !game.run("screen").contains("text 239,181 \"×\""); round++) {
            game.run("click 200 180", "click 404 196 shift");
        }
        String reopen[] = {"key escape", "use 0 0 0", "button 1", "click 150 166"};
        // 2400 ticks with the trade screen still open must not restock; after escape, another 2400
        // ticks bring back the → mark.
        game.run("tick 2400");
        game.run(reopen);
        assertTrue(game.run("screen").contains("text 239,181 \"×\""), "not restocked while trading");
        game.run("key escape", "tick 2400");
        game.run(reopen);
        assertTrue(game.run("screen").contains("text 239,181 \"→\""));
    }

    @Test
    void aRestockKeepsBasePricesInTheStoredItem() throws Exception {
        GameSession game = library();
        insert(game, "librarian");
        game.run("button 1", "click 150 166");
        String base = FIRST_COST.matcher(game.run("screen")).results().findFirst().orElseThrow().group();
        // Restocks while Hero is on, then takes the villager out with Hero off and shows it at a
        // placed trader block, where its first cost must equal the recorded base.
        game.run("key escape", "hero on", "use 0 0 0", "key escape", "tick 2400", "hero off", "use 0 0 0", "button 1",
                "click 150 166 right", "key escape", "give trader", "select 1", "place 1 0 0", "select 0", "use 1 0 0", "use 1 0 0");
        assertEquals(base, FIRST_COST.matcher(game.run("screen")).results().findFirst().orElseThrow().group(), "the Trader shows base prices");
    }

    @Test
    void job10SaveAndReloadKeepVillagersAndGapsAndReturnTheBorrowedVillagerToItsSlot() throws Exception {
        GameSession game = library();
        for (String villager : List.of("nitwit", "none", "nitwit", "nitwit")) {
            insert(game, villager);
        }
        // Opens the market, takes villager #3 (drawer slot 41) out, then opens the trader panel,
        // which borrows villager #2 into slot 69.
        game.run("click 265 127", "tick");
        click(game, "widget PanelIconButton ", 0, "");
        click(game, "slot 41 ", 0, " shift");
        click(game, "widget PanelIconButton ", 1, "");
        assertTrue(game.run("screen").matches("(?s).*\nslot 69 at \\d+,\\d+: Villager.*"), "the panel borrowed villager #2");
        game.run("save", "reload", "use 0 0 0", "button 1");
        String screen = game.run("screen");
        assertTrue(screen.startsWith("screen \"Enchantment Library (3 villagers)\""), screen);
        // The numbers keep the gap left by #3, and #2 is back from the panel after the reload.
        assertEquals(List.of("#1", "#2", "#4"), Pattern.compile("Villager (#\\d) \\|").matcher(screen).results()
                .map(m -> m.group(1)).distinct().toList());
        assertTrue(game.run("inv").contains("Villager x1 (nitwit, xp 0, 0 offers)"));
    }

    @Test
    void job11BreakingTheLibraryDropsEveryVillagerTheBorrowedOneIncluded() throws Exception {
        GameSession game = library();
        insert(game, "none");
        insert(game, "nitwit");
        game.run("click 265 127", "tick");
        // Opening the trader panel borrows the librarian, which must still drop with the rest when
        // the block breaks.
        click(game, "widget PanelIconButton ", 1, "");
        assertEquals("Broke Enchantment Library at 0 0 0.\n", game.run("break 0 0 0"));
        assertEquals("""
                Villager x1 (librarian, xp 0, 2 offers) at 0.5 0.5 0.5
                Villager x1 (nitwit, xp 0, 0 offers) at 0.5 0.5 0.5
                Enchantment Library x1 at 0.5 0.5 0.5
                """, game.run("items"));
        assertEquals("No screen is open.\n", game.run("screen"));
    }

    @Test
    void archiveGapsAreKeptTrailingOnesTrimmedAndTheWorkstationVillagerGoesToTheFirstGapWhenItsSlotIsTaken() throws Exception {
        GameSession game = library();
        insert(game, "none");
        for (int i = 0; i < 26; i++) {
            insert(game, "nitwit");
        }
        // One librarian and 26 nitwits fill the first page; the farmer waits in the inventory for
        // the trader panel.
        game.run("give villager farmer xp 3", "click 265 127", "tick");
        click(game, "widget PanelIconButton ", 0, "");
        assertTrue(game.run("screen").contains("\"Villagers 1/2\""));
        click(game, "slot 40 ", 0, " shift");
        // Removing villager #2 leaves a gap mid-list, so the page count stays at 2.
        assertTrue(game.run("screen").contains("\"Villagers 1/2\""), "a gap in the middle is kept");
        click(game, "slot 65 ", 0, " shift");
        // Removing the last villager leaves only a trailing gap, which is trimmed to one page.
        assertTrue(game.run("screen").contains("\"Villagers 1/1\""), "a trailing gap is trimmed");
        click(game, "widget PanelIconButton ", 1, "");
        // Shift-clicking the farmer from slot 30 into the panel takes the borrowed librarian's
        // place, so the librarian must go to the first gap.
        click(game, "slot 30 ", 0, " shift");
        click(game, "widget PanelIconButton ", 1, "");
        game.run("key escape", "use 0 0 0", "button 1", "click 150 166 right", "click 150 166 right");
        String inventory = game.run("inv");
        // The farmer must come out first and the librarian second.
        assertTrue(inventory.startsWith("slot 0: Villager x1 (farmer, xp 3, 0 offers) (selected)\n"
                + "slot 1: Villager x1 (librarian, xp 0, 2 offers)\n"), inventory);
    }
}
