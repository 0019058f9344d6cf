/*
 * Mod entry point. The constructor registers the mod's registries on the mod event bus and adds a
 * listener for payload registration. When that event fires, the listener binds six network payload
 * types under the mod id. Three of them go from server to client: the merchant view, the trader
 * roll view and the trader view. Three go from client to server: the roll request, the single roll
 * request and the trader action. Each payload is decoded by its own stream codec and dispatched to
 * its own static handle method.
 */
package dev.marc.easyvillagerslibrary;

import dev.marc.easyvillagerslibrary.network.LibraryMerchantViewPayload;
import dev.marc.easyvillagerslibrary.network.LibraryTraderActionPayload;
import dev.marc.easyvillagerslibrary.network.LibraryTraderViewPayload;
import dev.marc.easyvillagerslibrary.network.TraderRollRequestPayload;
import dev.marc.easyvillagerslibrary.network.TraderRollViewPayload;
import dev.marc.easyvillagerslibrary.network.TraderSingleRollRequestPayload;
import dev.marc.easyvillagerslibrary.registry.LibraryRegistries;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

@Mod(EasyVillagersEnchantmentLibrary.MOD_ID)
public final class EasyVillagersEnchantmentLibrary {
    /**
     * The same id names the payload registrar and serves as the modid of every event subscriber in
     * the mod.
     */
    public static final String MOD_ID = "easy_villagers_enchantment_library";

    public EasyVillagersEnchantmentLibrary(IEventBus modBus) {
        LibraryRegistries.register(modBus);
        // Registries are attached to the bus first, while payload binding waits for the bus to
        // fire RegisterPayloadHandlersEvent.
        modBus.addListener(this::registerPayloads);
    }

    private void registerPayloads(RegisterPayloadHandlersEvent event) {
        PayloadRegistrar registrar = event.registrar(MOD_ID);
        registrar.playToClient(LibraryMerchantViewPayload.TYPE, LibraryMerchantViewPayload.STREAM_CODEC,
                (payload, context) -> LibraryMerchantViewPayload.handle(payload, context));
        registrar.playToClient(TraderRollViewPayload.TYPE, TraderRollViewPayload.STREAM_CODEC,
                (payload, context) -> TraderRollViewPayload.handle(payload, context));
        registrar.playToServer(TraderRollRequestPayload.TYPE, TraderRollRequestPayload.STREAM_CODEC,
                (payload, context) -> TraderRollRequestPayload.handle(payload, context));
        registrar.playToServer(TraderSingleRollRequestPayload.TYPE, TraderSingleRollRequestPayload.STREAM_CODEC,
                (payload, context) -> TraderSingleRollRequestPayload.handle(payload, context));
        registrar.playToServer(LibraryTraderActionPayload.TYPE, LibraryTraderActionPayload.STREAM_CODEC,
                (payload, context) -> LibraryTraderActionPayload.handle(payload, context));
        registrar.playToClient(LibraryTraderViewPayload.TYPE, LibraryTraderViewPayload.STREAM_CODEC,
                (payload, context) -> LibraryTraderViewPayload.handle(payload, context));
    }
}
