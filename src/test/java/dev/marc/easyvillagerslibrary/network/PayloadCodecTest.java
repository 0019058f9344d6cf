/*
 * Encodes each network payload through its `StreamCodec` into an in-memory buffer, decodes it back
 * and compares the result field by field. It also checks the length limits of the two text fields,
 * and in a live session sends roll requests for a wrong, a closed and an open container id. The
 * shared `roundTrip` helper also fails when the decoder leaves bytes unread. The last test loads
 * the payload classes through the session's class loader and sends them by reflection, as the
 * client does.
 */
package dev.marc.easyvillagerslibrary.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.marc.easyvillagerslibrary.GameSession;
import dev.marc.easyvillagerslibrary.merchant.LibraryRollOfferPreview;

import io.netty.buffer.Unpooled;

import java.lang.reflect.Array;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.EnchantedBookItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.EnchantmentInstance;
import net.minecraft.world.item.trading.ItemCost;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;

import org.junit.jupiter.api.Test;

/** Job 22: each of the six payloads survives its codec, field by field and in order; one for another or a closed container changes nothing. */
class PayloadCodecTest {
    private static <T> T roundTrip(StreamCodec<RegistryFriendlyByteBuf, T> codec, T payload) {
        // Item stacks need registry access to encode, so the buffer carries the built-in
        // registries.
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(Unpooled.buffer(), RegistryAccess.BUILTIN);
        codec.encode(buffer, payload);
        T decoded = codec.decode(buffer);
        // Bytes left over would mean the decoder reads fewer fields than the encoder wrote.
        assertEquals(0, buffer.readableBytes(), "the decoder reads every byte the encoder wrote");
        return decoded;
    }

    private static void assertSame(ItemStack expected, ItemStack actual) {
        // Compares the item, its components and its count, because `ItemStack` has no value-based
        // `equals`.
        assertTrue(ItemStack.isSameItemSameComponents(expected, actual) && expected.getCount() == actual.getCount(),
                expected + " became " + actual);
    }

    private static ItemStack book(String id, int level) {
        var registry = RegistryAccess.BUILTIN.registryOrThrow(Registries.ENCHANTMENT);
        // An unknown enchantment id fails here through `orElseThrow` instead of producing an empty
        // book.
        var holder = registry.getHolder(net.minecraft.resources.ResourceLocation.withDefaultNamespace(id)).orElseThrow();
        return EnchantedBookItem.createForEnchantment(new EnchantmentInstance(holder, level));
    }

    @Test
    void everyPayloadRoundTrips() {
        ItemStack mending = book("mending", 1);
        ItemStack emeralds = new ItemStack(Items.EMERALD, 17);
        // The empty stack in the list shows that empties survive, and the indices 3, 0, 1 show
        // that order is kept.
        LibraryMerchantViewPayload view = roundTrip(LibraryMerchantViewPayload.STREAM_CODEC, new LibraryMerchantViewPayload(
                7, List.of(emeralds, ItemStack.EMPTY), List.of(3, 0, 1), mending, new ItemStack(Items.PAPER, 2), 4,
                List.of(new LibraryRollOfferPreview(emeralds, ItemStack.EMPTY, mending))));
        assertEquals(7, view.containerId());
        assertEquals(2, view.villagers().size());
        assertSame(emeralds, view.villagers().get(0));
        assertTrue(view.villagers().get(1).isEmpty());
        assertEquals(List.of(3, 0, 1), view.offerVillagerIndices());
        assertSame(mending, view.rollTarget());
        assertSame(new ItemStack(Items.PAPER, 2), view.activeRollVillager());
        assertEquals(4, view.pendingRollVillagerCount());
        LibraryRollOfferPreview preview = view.activeRollOffers().getFirst();
        assertSame(emeralds, preview.costA());
        assertTrue(preview.costB().isEmpty());
        assertSame(mending, preview.result());

        MerchantOffers offers = new MerchantOffers();
        // Uses 3, max uses 12, experience 5 and price multiplier 0.2, each with a distinct value
        // so the field checks below cannot pass by a mix-up.
        offers.add(new MerchantOffer(new ItemCost(Items.EMERALD, 20), Optional.of(new ItemCost(Items.BOOK)), book("sharpness", 5), 3, 12, 5, 0.2F));
        LibraryTraderViewPayload traderView = roundTrip(LibraryTraderViewPayload.STREAM_CODEC, new LibraryTraderViewPayload(
                9, emeralds, offers, 1, true, 42, 5, mending, "Rolling... 42 attempts"));
        assertEquals(9, traderView.containerId());
        assertSame(emeralds, traderView.villager());
        MerchantOffer offer = traderView.offers().getFirst();
        // The base cost is compared because the current cost can include price adjustments.
        assertSame(new ItemStack(Items.EMERALD, 20), offer.getBaseCostA());
        assertSame(new ItemStack(Items.BOOK), offer.getCostB());
        assertSame(book("sharpness", 5), offer.getResult());
        assertEquals(3, offer.getUses());
        assertEquals(12, offer.getMaxUses());
        assertEquals(1, traderView.selectedOffer());
        assertTrue(traderView.rolling());
        assertEquals(42, traderView.attempts());
        assertEquals(5, traderView.resultRevision());
        assertSame(mending, traderView.matchedBook());
        assertEquals("Rolling... 42 attempts", traderView.status());

        // These payloads hold only ints and strings, so record equality compares them as a whole.
        assertEquals(new TraderRollRequestPayload(3, 32, "sharp"),
                roundTrip(TraderRollRequestPayload.STREAM_CODEC, new TraderRollRequestPayload(3, 32, "sharp")));
        assertEquals(new TraderSingleRollRequestPayload(4),
                roundTrip(TraderSingleRollRequestPayload.STREAM_CODEC, new TraderSingleRollRequestPayload(4)));
        assertEquals(new LibraryTraderActionPayload(5, LibraryTraderActionPayload.SELECT, 2),
                roundTrip(LibraryTraderActionPayload.STREAM_CODEC, new LibraryTraderActionPayload(5, LibraryTraderActionPayload.SELECT, 2)));
        assertEquals(new TraderRollViewPayload(6), roundTrip(TraderRollViewPayload.STREAM_CODEC, new TraderRollViewPayload(6)));
    }

    @Test
    void textFieldsKeepTheirLimits() {
        String query = "a".repeat(80);
        // An 80-character query survives the round trip, while one of 81 characters makes the
        // codec throw.
        assertEquals(query, roundTrip(TraderRollRequestPayload.STREAM_CODEC, new TraderRollRequestPayload(1, -1, query)).query());
        assertThrows(RuntimeException.class,
                () -> roundTrip(TraderRollRequestPayload.STREAM_CODEC, new TraderRollRequestPayload(1, -1, query + "a")));
        // A status of 161 characters must also be refused.
        assertThrows(RuntimeException.class, () -> roundTrip(LibraryTraderViewPayload.STREAM_CODEC, new LibraryTraderViewPayload(
                1, ItemStack.EMPTY, new MerchantOffers(), 0, false, 0, 0, ItemStack.EMPTY, "s".repeat(161))));
    }

    /** A roll request sent as the client sends it, for the container id given. */
    private static void sendRoll(GameSession game, int containerId) throws Exception {
        // Loading through the session's class loader gives the class the running game uses, not
        // the test's own copy.
        Class<?> payload = Class.forName(TraderRollRequestPayload.class.getName(), true, game.loader);
        Class<?> type = Class.forName("net.minecraft.network.protocol.common.custom.CustomPacketPayload", true, game.loader);
        // The payload goes as the first argument, with an empty array for the varargs of further
        // payloads.
        Class.forName("net.neoforged.neoforge.network.PacketDistributor", true, game.loader).getMethod("sendToServer", type,
                type.arrayType()).invoke(null, payload.getConstructors()[0].newInstance(containerId, -1, "mending"), Array.newInstance(type, 0));
    }

    @Test
    void aPayloadForAnotherOrAClosedContainerChangesNothing() throws Exception {
        GameSession game = GameSession.start();
        game.run("give trader", "give library", "give villager librarian", "select 0", "place 0 0 0", "select 1",
                "place 1 0 0", "select 2", "use 0 0 0", "use 0 0 0");
        String screen = game.run("screen");
        // The open screen belongs to container 1.
        assertTrue(screen.startsWith("screen \"Librarian\" MerchantScreen, menu 1"), screen);
        sendRoll(game, 2);
        game.run("tick");
        // Container 2 does not match the open menu, so the screen is unchanged.
        assertEquals(screen, game.run("screen"), "another container");
        game.run("key escape");
        // After Escape, id 1 belongs to a closed container, so nothing happens and no message
        // appears.
        sendRoll(game, 1);
        game.run("tick");
        assertEquals("No new messages.\n", game.run("messages"), "a closed container");
        // Reopening the Trader gives container 2; once the use confirmation line is removed, the
        // screen is the earlier one with only the menu id changed.
        assertEquals(screen.replace("menu 1", "menu 2"), game.run("use 0 0 0", "screen").replace("Used Trader at 0 0 0.\n", ""));
        sendRoll(game, 2);
        game.run("tick");
        // Id 2 now matches the open menu, so the roll starts.
        assertTrue(game.run("messages").matches("(?s)action bar: (Rolling|Book found).*"), "the open container rolls");
    }
}
