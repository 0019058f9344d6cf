/*
 * Starts one game session before all the tests and checks that the mod loads, using the session's
 * console report and console commands. The report must show the mod's registrations, network
 * payloads, event subscribers and mixin count; the `tab` command must show its creative-tab entry;
 * and JEI searches must find the Library. The session sits in a static field that `@BeforeAll`
 * fills once, so every test runs its commands against the same running game. The last test loads
 * classes through the session's class loader and calls the send method by reflection, so it
 * reaches the classes the running game uses.
 */
package dev.marc.easyvillagerslibrary;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Jobs 1-3: the game loads the mod, its creative tab entry and its JEI plugin, as the console shows them. */
class StartTest {
    /**
     * Prefix put in front of every registry id and payload name in the expected report lines and
     * in the JEI line.
     */
    private static final String NS = "easy_villagers_enchantment_library:";
    /**
     * The exact line JEI prints for the Library; every successful search below must begin with it.
     */
    private static final String LIBRARY = "Enchantment Library [" + NS + "enchantment_library] (extra ingredient)";
    private static GameSession game;

    @BeforeAll
    static void start() throws Exception {
        game = GameSession.start();
    }

    @Test
    void loadsTheModWithItsRegistriesPayloadsSubscribersAndMixins() {
        // The report is split into lines, so each expected entry must equal a whole line, not just
        // appear somewhere inside one.
        List<String> lines = game.report.lines().toList();
        for (String line : List.of(
                "Mod easy_villagers_enchantment_library: dev.marc.easyvillagerslibrary.EasyVillagersEnchantmentLibrary built with its mod bus",
                "Registered block: " + NS + "enchantment_library",
                "Registered item: " + NS + "enchantment_library",
                "Registered block_entity_type: " + NS + "enchantment_library",
                "Registered menu: " + NS + "enchantment_library, " + NS + "library_market",
                "Payload " + NS + "library_trader_action to the server",
                "Payload " + NS + "library_trader_view to the client",
                "Payload " + NS + "merchant_view to the client",
                "Payload " + NS + "trader_roll_request to the server",
                "Payload " + NS + "trader_roll_view to the client",
                "Payload " + NS + "trader_single_roll_request to the server",
                "Subscriber dev.marc.easyvillagerslibrary.LibraryCreativeTab on the mod bus",
                "Subscriber dev.marc.easyvillagerslibrary.client.LibraryClient on the mod bus",
                "Subscriber dev.marc.easyvillagerslibrary.merchant.TraderRollControl on the game bus")) {
            assertTrue(lines.contains(line), line + " in\n" + game.report);
        }
        // The leading newline pins the count to the start of a line, so a report saying "16 mixins
        // applied." would not pass.
        assertTrue(game.report.contains("\n6 mixins applied."), game.report);
    }

    @Test
    void libraryIsInTheEasyVillagersTabOnly() throws Exception {
        // Only tab lines that mention the Library are kept, so expecting exactly one line also
        // shows the Library is in no other tab.
        List<String> tabs = game.run("tab").lines().filter(line -> line.contains("Enchantment Library")).toList();
        assertEquals(List.of("Tab easy_villagers:easy_villagers: Villager, Trader, Enchantment Library"), tabs);
    }

    @Test
    void jeiFindsTheLibraryByNameAliasesAndModAlias() throws Exception {
        // The Library must be the first result, followed by a count line starting with "1 of ",
        // for its name, its German alias, the Easy Villagers mod name and the @ mod filter.
        for (String text : List.of("library", "Bibliothek", "easy villager", "@library")) {
            assertTrue(game.run("jei search " + text).startsWith(LIBRARY + "\n1 of "), text);
        }
        // A spelling one letter short of the alias must find nothing at all.
        assertTrue(game.run("jei search bibliotek").startsWith("0 of "));
    }

    @Test
    void clientboundPayloadSentToTheServerThrows() throws Exception {
        // This payload is registered as going to the client and is built from its single int
        // constructor.
        Object payload = Class.forName("dev.marc.easyvillagerslibrary.network.TraderRollViewPayload", true, game.loader)
                .getConstructor(int.class).newInstance(1);
        // The method is found by name because its parameter types belong to the session's class
        // loader.
        Method send = Arrays.stream(Class.forName("net.neoforged.neoforge.network.PacketDistributor", true, game.loader).getMethods())
                .filter(m -> m.getName().equals("sendToServer")).findFirst().orElseThrow();
        // The second parameter is a varargs array; an empty array of its component type sends no
        // further payloads.
        Object none = Array.newInstance(send.getParameterTypes()[1].getComponentType(), 0);
        // Reflection wraps whatever the call throws, so the assertion checks the cause instead.
        var thrown = assertThrows(InvocationTargetException.class, () -> send.invoke(null, payload, none));
        assertInstanceOf(UnsupportedOperationException.class, thrown.getCause());
    }
}
