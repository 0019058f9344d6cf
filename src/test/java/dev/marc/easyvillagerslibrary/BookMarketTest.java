/*
 * Runs a fresh game per test through console lines and checks the market by parsing the text
 * listing the console prints for the open screen. The helpers build on each other: library places
 * the block and stores villagers, and panel adds payments and opens the Library Trader panel.
 * click, button and slot turn a regex for a listed widget into a click two pixels inside its
 * corner, followed by a tick. rows parses market rows into comparable values. Loops that wait on
 * random offers or on multi-tick rolls are capped at 1000 passes.
 */
package dev.marc.easyvillagerslibrary;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

/**
 * Jobs 12-18: the book market and its Library Trader panel at the console, and the rules they rest on. The library's
 * screen has Open trades at 262,124 and hotbar slot 0 at 150,342; the market moves as its panels open, so clicks
 * find their targets in the screen listing.
 */
class BookMarketTest {
    /**
     * Matches a market row as two consecutive text lines: current price, original price in
     * parentheses and roll range, then the book name on the next line; groups 1 to 4 are numbers
     * and group 5 is the name.
     */
    private static final Pattern GUIDE = Pattern.compile(
            "(?m)^text \\d+,\\d+ \"♦ (\\d+) \\((\\d+)\\)  Range: (\\d+)–(\\d+)\"\ntext \\d+,\\d+ \"(.+)\"$");
    /**
     * Group 1 is the book, group 2 the original price and group 3 the villager number; the BEST or
     * MORE price in between is skipped.
     */
    private static final Pattern BOOKS_VIEW = Pattern.compile("(?m)^item \\d+,\\d+ (.+?) \\| (?:BEST|MORE) \\d+ \\| Original (\\d+) \\| Villager #(\\d+)");
    /**
     * Each click regex has x and y groups. TRADER requires another PanelIconButton line directly
     * above, so it hits the second panel button while DRAWER, found first, hits the first.
     * NO_MATCH is the exact messages output when typed text fits no tradeable book.
     */
    private static final String DRAWER = "widget PanelIconButton (\\d+),(\\d+)", TRADER = "widget PanelIconButton .*\n" + DRAWER,
            BOX = "widget EditBox (\\d+),(\\d+) 156x18", FILTER = "widget Button (\\d+),(\\d+) 60x18",
            NO_MATCH = "action bar: No tradeable enchantment matches. Choose a search result.\n";

    /**
     * One market row read by GUIDE: price is the current price and original the price before any
     * discount.
     */
    private record Row(String name, int price, int original, int min, int max) {
        /** The original price's place in the range, in thirds: 1 Good, 2 Fair, 3 Expensive. */
        int third() {
            // Math.max keeps a zero-width range from dividing by zero, giving place 0 and so third
            // 1. Example: original 40 in range 17–64 gives 23/47 ≈ 0.49, the second third.
            double place = (double) (original - min) / Math.max(1, max - min);
            // The first bound is inclusive and the second exclusive, so a place of exactly 1/3 is
            // Good and exactly 2/3 is Expensive.
            return place <= 1.0 / 3 ? 1 : place < 2.0 / 3 ? 2 : 3;
        }
    }

    /** A fresh game, the library's screen open, holding these villagers. */
    private static GameSession library(String... villagers) throws Exception {
        // Each villager goes to the empty first hotbar slot and is shift-clicked from 150,342 into
        // the library, which empties that slot again for the next one.
        GameSession game = GameSession.start();
        game.run("give library", "place 0 0 0", "use 0 0 0");
        for (String villager : villagers) {
            game.run("give villager " + villager, "click 150 342 shift");
        }
        return game;
    }

    /** On the library screen: stores fresh villagers until the Books view has n rows ("book price #villager"). */
    private static List<String> booksUntil(GameSession game, int n) throws Exception {
        List<String> rows = new ArrayList<>();
        // Fresh villagers get random offers, so storing goes on until n rows show. The list is
        // rebuilt from each new listing, and fewer than n rows come back if 1000 passes run out.
        for (int i = 0; i < 1000; i++) {
            rows.clear();
            for (Matcher row = BOOKS_VIEW.matcher(game.run("screen")); row.find(); ) {
                rows.add(row.group(1) + " " + row.group(2) + " #" + row.group(3));
            }
            if (rows.size() >= n) {
                break;
            }
            // A villager without a profession becomes a librarian with new offers when stored.
            game.run("give villager none", "click 150 342 shift");
        }
        return rows;
    }

    private static String open(GameSession game) throws Exception {
        // Clicks Open trades and ticks so the market replaces the library screen, then returns the
        // new listing.
        return game.run("click 262 124", "tick", "screen");
    }

    /** Clicks into the first thing each screen line pattern matches (groups: x, y; " shift" at its end), then ticks. */
    private static String click(GameSession game, String... lines) throws Exception {
        String out = "";
        for (String line : lines) {
            String screen = game.run("screen");
            // The " shift" suffix is cut before matching and put back on the click. The match is
            // anchored at a line start, and the click lands 2 pixels inside the match's point: a
            // widget listed at 262,124 is clicked at 264,126.
            Matcher at = Pattern.compile("(?m)^" + line.replace(" shift", "")).matcher(screen);
            assertTrue(at.find(), line + " in\n" + screen);
            out = game.run("click " + (Integer.parseInt(at.group(1)) + 2) + " " + (Integer.parseInt(at.group(2)) + 2)
                    + (line.endsWith(" shift") ? " shift" : ""), "tick");
        }
        // Only the output of the last line's click and tick is returned.
        return out;
    }

    private static boolean has(String screen, String regex) {
        return Pattern.compile(regex).matcher(screen).find();
    }

    private static String button(String label) {
        // The label is quoted so symbols such as × or ‹ match literally; the widget type and size
        // may be anything.
        return "widget \\w+ (\\d+),(\\d+) \\d+x\\d+ \"" + Pattern.quote(label) + "\"";
    }

    private static String slot(int index) {
        return "slot " + index + " at (\\d+),(\\d+)";
    }

    private static List<Row> rows(String screen) {
        List<Row> rows = new ArrayList<>();
        for (Matcher row = GUIDE.matcher(screen); row.find(); ) {
            // The groups are read as price, original, min, max and name, in the order of Row's
            // components.
            rows.add(new Row(row.group(5), Integer.parseInt(row.group(1)), Integer.parseInt(row.group(2)),
                    Integer.parseInt(row.group(3)), Integer.parseInt(row.group(4))));
        }
        return rows;
    }

    /** The panel's status line, cut to the panel's width. */
    private static String status(String screen) {
        // The status is the text line directly above the fixed Auto-roll hint, so the hint anchors
        // it whatever the status says.
        Matcher status = Pattern.compile("(?m)^text \\d+,\\d+ \"(.+)\"\ntext \\d+,\\d+ \"Auto-roll finds a NEW matching book\"$").matcher(screen);
        assertTrue(status.find(), screen);
        return status.group(1);
    }

    /** The market with its Library Trader panel open, payments for any librarian trade at hand. */
    private static GameSession panel(String... villagers) throws Exception {
        GameSession game = library(villagers);
        // Stacks of emeralds, paper and books cover the payment of any librarian trade; TRADER
        // then opens the panel over the market.
        game.run("give emerald 64", "give paper 64", "give book 64");
        open(game);
        click(game, TRADER);
        return game;
    }

    /** Picks the panel's first offer (its price, the first drawn while the market is empty) and takes the result. */
    private static void tradeInPanel(GameSession game) throws Exception {
        // Payment slot 66 must hold the cost before the result in slot 68 is shift-clicked into
        // the inventory.
        click(game, "item (\\d+),(\\d+) (?:Paper|Emerald) x");
        assertTrue(has(game.run("screen"), "\nslot 66 at \\d+,\\d+: "), "payment filled");
        click(game, slot(68) + " shift");
    }

    /** Types text in the emptied target box and presses Auto-roll; the messages at the roll's end. */
    private static String autoRoll(GameSession game, String text) throws Exception {
        Matcher box = Pattern.compile(BOX).matcher(game.run("screen"));
        assertTrue(box.find());
        // Clicks 150 pixels into the 156-wide box, near its right end, so the 80 backspaces that
        // follow erase any earlier text.
        game.run("click " + (Integer.parseInt(box.group(1)) + 150) + " " + (Integer.parseInt(box.group(2)) + 5));
        for (int i = 0; i < 80; i++) {
            game.run("key backspace");
        }
        game.run("type " + text, "tick");
        click(game, button("Auto-roll"));
        return rolled(game);
    }

    /** A search goes on over ticks when its first step runs out of time: ticks until it ends. */
    private static String rolled(GameSession game) throws Exception {
        String messages = game.run("messages");
        // An empty queue prints a line starting "No new messages". Ticking up to 1000 times lets a
        // long roll finish, and the first real messages are returned.
        for (int i = 0; i < 1000 && messages.startsWith("No new messages"); i++) {
            game.run("tick");
            messages = game.run("messages");
        }
        return messages;
    }

    @Test
    void job12OpenTradesListsEveryMaxLevelBookOfEveryVillager() throws Exception {
        GameSession game = library();
        // An empty library shows "No matches"; escape and use then reopen the library screen
        // before books are stored.
        assertTrue(open(game).contains("text 237,179 \"No matches\""), "an empty library's market is empty");
        game.run("key escape", "use 0 0 0");
        // The market must list the same book and original-price pairs as the Books view; both
        // lists are sorted, so display order does not matter.
        List<String> books = booksUntil(game, 2).stream().map(book -> book.replaceAll(" #\\d+$", "")).sorted().toList();
        assertEquals(books, rows(open(game)).stream().map(row -> row.name() + " " + row.original()).sorted().toList());
    }

    @Test
    void job13TradePaysTakesTheBookAndUsesUpTheStoredVillagersOffer() throws Exception {
        GameSession game = library();
        // The number after "#" later locates this villager's cell in the drawer.
        int villager = Integer.parseInt(booksUntil(game, 1).getFirst().replaceAll(".*#", ""));
        // Twelve stacks of emeralds and 12 books pay for a run of trades long enough to use the
        // offer up.
        for (int i = 0; i < 12; i++) {
            game.run("give emerald 64");
        }
        game.run("give book 12");
        String book = rows(open(game)).getFirst().name();
        String row = "item (\\d+),(\\d+) Enchanted Book x1 \\(" + Pattern.quote(book) + "\\)";
        click(game, row);
        String screen = game.run("screen");
        // Clicking a row fills the payment slots from the inventory: a full emerald stack and the
        // 12 books.
        assertTrue(screen.contains(" 364,194: Emerald x64\n") && screen.contains(" 390,194: Book x12\n"), screen);
        click(game, slot(2) + " shift");
        assertTrue(game.run("inv").contains(": Enchanted Book x1 (" + book + ")\n"));
        // Trades again, at most 12 times, until the row shows the × mark. Each pass appends a
        // fresh listing to the click output, so the check sees the latest state.
        for (int i = 0; i < 12 && !screen.contains("text 285,181 \"×\""); i++) {
            screen = click(game, row, slot(2) + " shift") + game.run("screen");
        }
        assertTrue(screen.contains("text 285,181 \"×\"") && game.run("hover 300 185").contains("  Out of stock\n"), screen);
        click(game, row);
        // Slot 2 is the result slot; with the offer used up, selecting it puts nothing there.
        assertFalse(game.run("screen").contains("\nslot 2 at 448,194:"), "a used-up offer gives nothing");
        click(game, button("All"));
        assertTrue(game.run("screen").contains("\"No matches\""), "Stock hides the used-up offer");
        // Drawer cells start at slot 39, 27 to a page, so villager #3 is clicked at slot 41.
        // Selecting the row first makes the drawer show that offer's villager.
        click(game, button("Stock"), DRAWER, row, slot(39 + (villager - 1) % 27));
        // The villager picked up must carry the xp and offers left by the trades made above.
        assertTrue(game.run("inv").contains("cursor: Villager x1 (librarian, xp 12, 2 offers)\n"), "saved with its trades");
    }

    @Test
    void job14SearchScrollGuideTooltipAndHeroPrices() throws Exception {
        GameSession game = library();
        // With Hero on, current prices fall below originals, as checked after scrolling.
        game.run("hero on");
        open(game);
        String top = "", below = "";
        // Stores one more villager per pass via slot 30, until one wheel step back from the top
        // shows different rows than the top does.
        for (int i = 0; i < 1000 && top.equals(below); i++) {
            game.run("give villager none");
            click(game, slot(30) + " shift");
            top = rows(game.run("scroll 260 200 10", "screen")).toString();
            below = rows(game.run("scroll 260 200 -1", "screen")).toString();
        }
        assertFalse(top.equals(below), "the wheel scrolls past seven offers");
        // Dragging the bar from 325,177 to 325,320 must show the same rows as scrolling 100 steps
        // to the list's end.
        game.run("click 325 177 hold", "drag 325 320", "release 325 320");
        String dragged = rows(game.run("screen")).toString();
        assertEquals(rows(game.run("scroll 260 200 -100", "screen")).toString(), dragged, "dragging the bar to its end");
        // Scrolling back up gives the top rows that the price, tooltip and search checks use.
        String screen = game.run("scroll 260 200 100", "screen");
        List<Row> all = rows(screen);
        assertTrue(all.stream().allMatch(row -> row.price() < row.original()), "Hero lowers the current price: " + all);
        // The 9x2 strikethrough sprite is drawn over original prices.
        assertTrue(screen.contains(" 9x2 minecraft:container/villager/discount_strikethrough\n"), "the original is struck through");
        Row first = all.getFirst();
        assertTrue(game.run("hover 10 180").contains("Original price: " + first.original() + " emeralds\n  Current price: "
                + first.price() + " emeralds\n  Vanilla roll range: " + first.min() + "–" + first.max()));
        // Typing "minecraft:" keeps every row, so the search also matches ids.
        game.run("click 240 140", "type minecraft:");
        assertEquals(all, rows(game.run("screen")), "every id holds minecraft:");
        // The upper-cased name must still find only rows containing that name, so the search
        // ignores case; appending zzz then leaves no match.
        game.run("click 340 140", "click 240 140", "type " + first.name().toUpperCase());
        List<Row> named = rows(game.run("screen"));
        assertTrue(!named.isEmpty() && named.stream().allMatch(row -> row.name().contains(first.name())), named.toString());
        assertTrue(game.run("type zzz", "screen").contains("\"No matches\""));
    }

    @Test
    void priceFilterSortsBooksIntoThirdsOfTheirRangeCappedAt64() throws Exception {
        // Rolls the panel's villager to Sharpness V, closes the panel with ×, and stores villagers
        // from slot 33 until four rows show.
        GameSession game = panel("none");
        autoRoll(game, "Sharpness V");
        click(game, TRADER, button("×"));
        for (int i = 0; i < 1000 && rows(game.run("screen")).size() < 4; i++) {
            game.run("give villager none");
            click(game, slot(33) + " shift");
        }
        List<Row> all = rows(game.run("screen"));
        Row first = all.getFirst();
        // Sharpness V's roll range must end at 64.
        assertEquals("Sharpness V 17–64", first.name() + " " + first.min() + "–" + first.max(), "the range is capped at 64");
        // Each FILTER click steps to the next third (Good, Fair, then Expensive), and the listing
        // must equal exactly the rows whose Row.third matches. A fourth click returns to all rows.
        for (int third = 1; third <= 3; third++) {
            int want = third;
            click(game, FILTER);
            assertEquals(all.stream().filter(row -> row.third() == want).toList(), rows(game.run("screen")));
        }
        click(game, FILTER);
        assertEquals(all, rows(game.run("screen")));
    }

    @Test
    void job15DrawerPagesTakesAndPutsVillagersAndShowsTheSelectedOffersVillager() throws Exception {
        GameSession game = library();
        // More than 27 stored villagers need a second drawer page.
        for (int i = 0; i < 28; i++) {
            game.run("give villager none", "click 150 342 shift");
        }
        booksUntil(game, 1);
        game.run("give emerald 64", "give book 64");
        open(game);
        click(game, DRAWER);
        String screen = game.run("screen");
        assertTrue(screen.contains("\"Villagers 1/2\"") && has(screen, "\nslot 65 at \\d+,\\d+: Villager x1\n"), "27 to a page:\n" + screen);
        click(game, button("›"));
        screen = game.run("screen");
        assertTrue(screen.contains("\"Villagers 2/2\"") && has(screen, "\nslot 39 at \\d+,\\d+: Villager x1\n"), screen);
        // Clicking slot 30 picks up the emeralds and slot 65 tries to put them in the drawer,
        // which leaves them on the cursor; a second click on slot 30 puts them back.
        click(game, slot(30), slot(65));
        assertTrue(game.run("screen").contains("carried: Emerald x64"), "the drawer takes villagers only");
        click(game, slot(30), button("‹"));
        assertTrue(game.run("screen").contains("\"Villagers 1/2\""));
        // One wheel step down over the drawer at 550,200 turns to page 2.
        assertTrue(game.run("scroll 550 200 -1", "screen").contains("\"Villagers 2/2\""), "the wheel pages");
        click(game, "item (\\d+),(\\d+) Enchanted Book");
        // Samples each of the 27 cells at 287,27 from the market's corner plus 18 per column and
        // row, over 9 columns. Cell 10, for example, is read at 178+287+18, 157+27+18 = 483,202.
        // Exactly one cell must be 0x55CC55.
        File shot = File.createTempFile("drawer", ".png"); // the market sits at 178,157 with its drawer open
        screen = game.run("screenshot " + shot, "screen");
        BufferedImage image = ImageIO.read(shot);
        int green = 0;
        for (int cell = 0; cell < 27; cell++) {
            green += (image.getRGB(178 + 287 + cell % 9 * 18, 157 + 27 + cell / 9 * 18) & 0xFFFFFF) == 0x55CC55 ? 1 : 0;
        }
        assertEquals(1, green, "the selected offer's villager is green on the page shown");
        // Selecting the offer fills payment slot 0 with the emeralds.
        assertTrue(screen.contains("\nslot 0 at 314,194: Emerald x64\n"), screen);
        // Taking the villager out of slot 39 must send the payment back to the inventory and leave
        // the villager on the cursor; the second click puts it back.
        click(game, slot(39));
        assertFalse(game.run("screen").contains("\nslot 0 at 314,194: "), "an archive edit returns the payments");
        assertTrue(has(game.run("inv"), ": Emerald x64[ \n](?s).*cursor: Villager x1 "));
        click(game, slot(39));
        assertFalse(game.run("inv").contains("cursor:"));
    }

    @Test
    void aFrameDrawnBeforeTheNextTickSurvivesTheOffersShrinking() throws Exception {
        GameSession game = library();
        String row = booksUntil(game, 1).getFirst();
        open(game);
        click(game, DRAWER);
        // The drawer's first page starts at slot 39; taking the book's villager out shortens the offers.
        Matcher cell = Pattern.compile("(?m)^" + slot(38 + Integer.parseInt(row.substring(row.lastIndexOf('#') + 1)))).matcher(game.run("screen"));
        assertTrue(cell.find());
        // Clicking and then asking for the screen in one run draws a frame before any tick, so
        // that frame must cope with the shorter offer list.
        String screen = game.run("click " + (Integer.parseInt(cell.group(1)) + 2) + " " + (Integer.parseInt(cell.group(2)) + 2), "screen");
        assertFalse(screen.contains("Error"), screen);
    }

    @Test
    void job16LibraryTraderBorrowsOrTakesAVillagerTradesAndPutsItBack() throws Exception {
        GameSession game = panel("nitwit");
        String screen = game.run("screen");
        // With only a nitwit stored there is no villager to borrow, so the panel asks for one and
        // Roll is inactive.
        assertTrue(status(screen).startsWith("Insert a villager, or add") && screen.contains("\"Roll\" visible inactive"), "none to borrow");
        game.run("give villager none");
        // Moves a fresh villager from inventory slot 33 into the panel's villager slot 69.
        click(game, slot(33), slot(69));
        assertTrue(status(game.run("screen")).startsWith("Roll once, or choose a book for Auto"));
        String before = game.run("inv");
        tradeInPanel(game);
        assertFalse(before.equals(game.run("inv")), "the result is in the inventory");
        // Reopening the panel and then the drawer must show two villagers, in slots 39 and 40: the
        // panel put its villager into the archive.
        click(game, TRADER, DRAWER);
        assertTrue(has(game.run("screen"), "\nslot 39 at \\d+,\\d+: Villager x1\nslot 40 at \\d+,\\d+: Villager x1\n"));
    }

    @Test
    void job17RollOnceRerollsAFreshLibrarianOnlyUntilItTrades() throws Exception {
        GameSession game = panel("none");
        String screen = game.run("screen");
        // With no nitwit, the panel borrows the stored villager into slot 69 on opening.
        assertTrue(screen.contains("\nslot 69 at 510,176: Villager x1\n") && screen.contains("\"No matches\""), "borrowed:\n" + screen);
        click(game, button("Roll"));
        assertEquals("action bar: Rolled once.\n", game.run("messages"));
        assertEquals("Rolled once.", status(game.run("screen")));
        tradeInPanel(game);
        // After a trade the villager is no longer fresh, so a second Roll is refused with the
        // message below.
        click(game, button("Roll"));
        assertEquals("action bar: Only a fresh, untraded Librarian can be rolled.\n", game.run("messages"));
    }

    @Test
    void job18AutoRollSuggestsTradeableBooksAndRollsUntilTheChosenOne() throws Exception {
        GameSession game = panel("none");
        // Auto-roll stays inactive while the target box is blank.
        assertTrue(game.run("screen").contains("\"Auto-roll\" visible inactive"), "blank text");
        click(game, BOX);
        String screen = game.run("type pro", "screen");
        // Typing "pro" lists matching max-level books three at a time, shown as entries 1–3 of 4.
        assertTrue(has(screen, "\"Projectile Protection IV\" visible active\n.*\"Protection IV\" visible active\n"
                + ".*\"Blast Protection IV\" visible active\n(?s).*\"1–3/4 ↕\""), screen);
        // One wheel step over the suggestions shows entries 2–4.
        screen = game.run("scroll 420 290 -1", "screen");
        assertTrue(screen.contains("\"Fire Protection IV\" visible active") && screen.contains("\"2–4/4 ↕\""), screen);
        click(game, button("Protection IV"), button("Auto-roll"));
        assertTrue(rolled(game).matches("action bar: Book found after \\d+ rolls.\n"));
        screen = game.run("screen");
        assertTrue(status(screen).matches("Book found after \\d+ rolls."), screen);
        // The found book heads a market row, and the search box now holds "Protection".
        assertTrue(has(screen, "\"Protection IV\"\ntext \\d+,\\d+ \"♦") && screen.contains("value \"Protection\" visible"), "chosen, searched");
        // "soul speed" matches no tradeable book, so the roll does not start.
        assertEquals(NO_MATCH, autoRoll(game, "soul speed"));
    }

    /** Typed text matches ids at any level, so "curse of" names two books but matches none; a chosen book is exact at max level. */
    @Test
    void autoRollMatchesTypedTextByIdSubstring() throws Exception {
        GameSession game = panel("none");
        assertEquals(NO_MATCH, autoRoll(game, "curse of"));
        // "binding" matches the id of Curse of Binding, which must then head a market row.
        assertTrue(autoRoll(game, "binding").startsWith("action bar: Book found after "));
        assertTrue(has(game.run("screen"), "\"Curse of Binding\"\ntext \\d+,\\d+ \"♦"));
    }

    /** No console input keeps a roll going past its first step for sure: one for no book is started by reflection. */
    @Test
    void aRollRunsAcrossTicksAndStopsWhenThePanelsVillagerChanges() throws Exception {
        GameSession game = panel("none");
        // The classes are loaded through the game's class loader, so the ACTIVE map written here
        // is the same one the game reads.
        Object player = Class.forName("standin.Game", true, game.loader).getField("serverPlayer").get(null);
        Object menu = player.getClass().getField("containerMenu").get(player);
        Class<?> control = Class.forName("dev.marc.easyvillagerslibrary.merchant.TraderRollControl", true, game.loader);
        Constructor<?> roll = Class.forName(control.getName() + "$Roll", true, game.loader).getDeclaredConstructors()[0];
        Field active = control.getDeclaredField("ACTIVE");
        roll.setAccessible(true);
        active.setAccessible(true);
        @SuppressWarnings("unchecked")
        Map<Object, Object> rolls = (Map<Object, Object>) active.get(null);
        // The roll is keyed by the player's UUID and built for the menu's current rollerVillager,
        // with null, an empty set and false as its other arguments, so it keeps going over ticks.
        rolls.put(player.getClass().getMethod("getUUID").invoke(player), roll.newInstance(player, menu,
                menu.getClass().getMethod("rollerVillager").invoke(menu), null, Set.of(), false));
        // After one tick, the status counts attempts.
        assertTrue(status(game.run("tick", "screen")).matches("Rolling\\.\\.\\. \\d+ attempts"));
        game.run("give villager none");
        // Swapping a new villager into slot 69 must stop the roll and remove it from the map.
        click(game, slot(33), slot(69));
        assertTrue(status(game.run("tick", "screen")).startsWith("Rolling stopped: the villager"));
        assertTrue(rolls.isEmpty());
    }
}
