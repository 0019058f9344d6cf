/*
 * Drives fresh game sessions through console commands to test rolling a librarian's trades at a
 * Trader block. It covers when the roll controls and search suggestions show, how a roll hands
 * back payments, runs until the chosen book appears and stays saved in the Trader, which rolls are
 * refused and with what message, and that trade buttons show no tooltip. Each test builds its own
 * session with `trader`, so no state carries over between tests. The click and hover positions
 * follow the screen layout in the class comment. One test reaches into the running game by
 * reflection to run a roll step directly.
 */
package dev.marc.easyvillagerslibrary;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Set;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

/**
 * Jobs 19-21: rolling at an Easy Villagers Trader. The Trader stands at 0 0 0 with a librarian in it; its trading
 * screen sits at 182,157, so the first trade button is at 187,175, the search box at 187,134, Roll at 337,134 and
 * the suggestions at 187,58 / 77 / 96.
 */
class TraderRollTest {
    /**
     * Each click lands a few pixels inside its widget: 192,143 is 5 right and 9 down from the
     * search box at 187,134, and 340,140 is inside the Roll button at 337,134.
     */
    private static final String BOX = "click 192 143", ROLL = "click 340 140";

    /** A fresh game: a Trader holding the villager, a Library placed at libraryAt, the Trader's screen open. */
    private static GameSession trader(String villager, String libraryAt) throws Exception {
        GameSession game = GameSession.start();
        // The select commands pick the Trader, then the Library, then the villager before each
        // place or use. The emeralds, books and paper are left in the inventory as trade payments.
        game.run("give trader", "give library", "give villager " + villager, "give emerald 64", "give book 10",
                "give paper 30", "select 0", "place 0 0 0", "select 1", "place " + libraryAt, "select 2",
                "use 0 0 0", "use 0 0 0", "screen");
        return game;
    }

    private static boolean paymentsHome(GameSession game) throws Exception {
        String inv = game.run("inv");
        // True only when all three payment stacks are back at full size in the inventory, meaning
        // none of them sit in the trade's payment slots.
        return inv.contains("Emerald x64") && inv.contains("Book x10") && inv.contains("Paper x30");
    }

    /** The offers the screen draws: the item lines inside the first trade buttons (x 190-269, y 100-199). */
    private static String offers(String screen) {
        // The pattern keeps item lines with x from 190 to 269 and y from 100 to 199. For example,
        // "item 200,180 ..." is kept, while "item 270,180 ..." and "item 200,58 ..." are not.
        return screen.lines().filter(l -> l.matches("item (19\\d|2[0-6]\\d),1\\d\\d .*")).toList().toString();
    }

    @Test
    void job19RollControlsShowOnlyWhenALibraryTouchesTheTrader() throws Exception {
        // At 1 1 0 the Library meets the Trader only along an edge, which must not count as
        // touching.
        GameSession game = trader("librarian", "1 1 0");
        String screen = game.run("screen");
        assertTrue(screen.startsWith("screen \"Librarian\" MerchantScreen"), screen);
        assertFalse(screen.contains("Library auto-roll") || screen.contains("Roll"), "a Library touching an edge only:\n" + screen);
        // A second Library at 0 0 1 shares a face with the Trader. The screen is then reopened
        // from slot 8, and "pro" is typed into the search box.
        game.run("key escape", "give library", "select 0", "place 0 0 1", "select 8", "use 0 0 0", "screen", BOX, "type pro");
        screen = game.run("screen");
        assertTrue(screen.contains("text 187,121 \"Library auto-roll · choose a book\""), screen);
        File shot = File.createTempFile("trader", ".png");
        game.run("screenshot " + shot);
        // The mask drops the alpha byte, so only the RGB value of that pixel is compared.
        assertEquals(0x252525, ImageIO.read(shot).getRGB(386, 118) & 0xFFFFFF, "the header strip shows over the backdrop");
        assertTrue(screen.contains("widget EditBox 187,134 146x18 value \"pro\" visible active focused"), screen);
        assertTrue(screen.contains("widget Button 337,134 48x18 \"Roll\" visible"), screen);
        // Both names starting with "pro" come before Blast Protection, which matches only inside
        // the name.
        assertTrue(screen.contains("""
                widget Button 187,58 198x18 "Projectile Protection IV" visible active
                widget Button 187,77 198x18 "Protection IV" visible active
                widget Button 187,96 198x18 "Blast Protection IV" visible active"""), screen);
    }

    @Test
    void job20RollEndsOnTheChosenBookAndTheVillagerIsKeptInTheTrader() throws Exception {
        GameSession game = trader("librarian", "1 0 0");
        // The click falls inside the first trade button at 187,175, which fills the payment slots;
        // the tick lets the server carry out the click.
        game.run("click 200 180", "tick");
        assertFalse(paymentsHome(game), "a trade fills the payment slots");
        // "click 200 62" picks the first suggestion, at 187,58, before Roll is pressed.
        game.run(BOX, "type sharp", "screen", "click 200 62", ROLL, "tick");
        assertTrue(paymentsHome(game), "payments go back before rolling");
        // Slots 0 and 1 are the payment slots drawn at y 194; no item line may show for them.
        assertFalse(game.run("screen").matches("(?s).*slot [01] at \\d+,194:.*"), "payment slots empty");
        String messages = game.run("messages");
        // The loop waits at most 500 rounds of 10 ticks, which is 5000 ticks, and every round may
        // only show progress lines or no message at all.
        for (int i = 0; i < 500 && !messages.contains("Book found after "); i++) {
            assertTrue(messages.matches("(action bar: Rolling\\.\\.\\. \\d+ attempts\n)*|No new messages.\n"), messages);
            messages = game.run("tick 10", "messages");
        }
        assertTrue(messages.matches("(?s).*action bar: Book found after \\d+ rolls.\n"), messages);
        assertTrue(offers(game.run("screen")).contains("Enchanted Book x1 (Sharpness V)"));
        // Breaking the Library at 1 0 0 leaves no Library touching the Trader, so the next Roll is
        // refused.
        game.run("break 1 0 0", ROLL);
        assertEquals("action bar: A Library must touch this Trader.\n", game.run("messages"));
        // After a save and reload, reopening the Trader with slot 8 selected must still show the
        // rolled book, so the result lives in the Trader and not only in the open screen.
        game.run("key escape", "save", "reload", "select 8", "use 0 0 0");
        assertTrue(offers(game.run("screen")).contains("Enchanted Book x1 (Sharpness V)"), "saved in the Trader");
    }

    @Test
    void theNativePathRollsOnlyAFreshLibrarianOnItsTraderForATradeableBook() throws Exception {
        // A librarian given experience is no longer fresh, so its roll is refused.
        GameSession game = trader("librarian xp 5", "1 0 0");
        game.run(BOX, "type Mending", ROLL);
        assertEquals("action bar: Only a fresh, untraded Librarian can be rolled.\n", game.run("messages"));
        game = trader("librarian", "1 0 0");
        game.run(ROLL);
        // Pressing Roll with an empty search box sends no request, so no message appears.
        assertEquals("No new messages.\n", game.run("messages"), "blank text sends nothing");
        game.run(BOX, "type Soul Speed", ROLL);
        // Soul Speed is not among the books a librarian trades, so a typed name alone is rejected.
        assertEquals("action bar: No tradeable enchantment matches. Choose a search result.\n", game.run("messages"));
        // Breaking the Trader at 0 0 0 takes the villager off it, which gives the same refusal as
        // a missing Library.
        game.run("break 0 0 0", ROLL);
        assertEquals("action bar: A Library must touch this Trader.\n", game.run("messages"), "villager off its Trader");
    }

    /** No console input makes a roll miss for sure, so a roll for no book at all runs to its end by reflection. */
    @Test
    void aRollWithoutAMatchLeavesTheOffersAsTheyWere() throws Exception {
        GameSession game = trader("librarian", "1 0 0");
        String before = offers(game.run("screen"));
        // The server player and its open menu are read from the running game through the session's
        // class loader.
        Object player = Class.forName("standin.Game", true, game.loader).getField("serverPlayer").get(null);
        Object menu = player.getClass().getField("containerMenu").get(player);
        Object villager = call(menu, "easyVillagersLibrary$getMerchant");
        // The Trader block entity is read at the block below the villager's position, since the
        // villager stands one block above it.
        Object trader = call(call(villager, "level"), "getBlockEntity", call(call(villager, "blockPosition"), "below"));
        Class<?> roll = Class.forName("dev.marc.easyvillagerslibrary.merchant.TraderRollControl$Roll", true, game.loader);
        // Taking the first declared constructor depends on Roll having exactly one.
        Constructor<?> create = roll.getDeclaredConstructors()[0];
        Method step = roll.getDeclaredMethod("step", long.class);
        create.setAccessible(true);
        step.setAccessible(true);
        // An empty set of targets means no book can match, and the test takes the returned true as
        // the roll having ended.
        assertEquals(true, step.invoke(create.newInstance(player, menu, villager, trader, Set.of(), true), 60_000_000_000L));
        game.run("tick");
        // The roll gives up after 100000 attempts and keeps the villager.
        assertEquals("action bar: No matching trade after 100000 rolls. Villager preserved.\n", game.run("messages"));
        // A roll that found nothing leaves the drawn offers exactly as they were before it.
        assertEquals(before, offers(game.run("screen")));
    }

    @Test
    void job21TradeButtonsShowNoTooltip() throws Exception {
        GameSession game = trader("librarian", "1 1 0");
        // The inventory tooltip proves hovering works, so the "No tooltip." results below come
        // from the trade buttons themselves.
        assertTrue(game.run("hover 350 305").contains("Emerald"), "an inventory item has its tooltip");
        // Two points inside trade buttons, one near the top-left corner of the first button and
        // one further right and lower, must both show no tooltip.
        assertEquals("No tooltip.\n", game.run("hover 195 180"));
        assertEquals("No tooltip.\n", game.run("hover 260 200"));
    }

    /**
     * Calls the first public method, inherited ones included, whose name and parameter count
     * match. Same-count overloads are picked in `getMethods` order, and no match throws
     * `NoSuchMethodException`.
     */
    private static Object call(Object on, String name, Object... args) throws Exception {
        for (Method method : on.getClass().getMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                return method.invoke(on, args);
            }
        }
        throw new NoSuchMethodException(name);
    }
}
