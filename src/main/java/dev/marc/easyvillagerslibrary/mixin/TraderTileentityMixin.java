/*
 * Once a trader block entity has opened its trading screen, tells that player's client to show
 * roll controls when the block has an adjacent library. The hook runs at the method's end and
 * reads its boolean result. The payload carries the id of the menu the player has open at that
 * point.
 */
package dev.marc.easyvillagerslibrary.mixin;

import de.maxhenkel.easyvillagers.blocks.tileentity.TraderTileentityBase;

import dev.marc.easyvillagerslibrary.merchant.TraderRollControl;
import dev.marc.easyvillagerslibrary.network.TraderRollViewPayload;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.PacketDistributor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(TraderTileentityBase.class)
public abstract class TraderTileentityMixin {
    @Inject(method = "openTradingGUI", at = @At("TAIL"), remap = false)
    private void easyVillagersLibrary$enableLibraryRollControls(
            Player player, CallbackInfoReturnable<Boolean> callback) {
        // Skips opens that returned false, and players that are not ServerPlayer instances, since
        // only a ServerPlayer can be sent a packet.
        if (!callback.getReturnValueZ() || !(player instanceof ServerPlayer serverPlayer)) {
            return;
        }
        // The cast through Object lets the mixin refer to itself as its target class.
        TraderTileentityBase trader = (TraderTileentityBase) (Object) this;
        if (TraderRollControl.hasAdjacentLibrary(trader)) {
            PacketDistributor.sendToPlayer(
                    serverPlayer, new TraderRollViewPayload(serverPlayer.containerMenu.containerId));
        }
    }
}
