/*
 * Cancels tooltip rendering at the start of the merchant screen's trade offer buttons. The
 * injection has no condition, so it applies to every trade offer button in every merchant screen.
 */
package dev.marc.easyvillagerslibrary.mixin;

import net.minecraft.client.gui.GuiGraphics;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "net.minecraft.client.gui.screens.inventory.MerchantScreen$TradeOfferButton")
public abstract class LibraryTradeOfferButtonMixin {
    @Inject(method = "renderToolTip", at = @At("HEAD"), cancellable = true)
    private void easyVillagersLibrary$hideBrokenLibraryTooltip(
            GuiGraphics graphics, int mouseX, int mouseY, CallbackInfo callback) {
        callback.cancel();
    }
}
