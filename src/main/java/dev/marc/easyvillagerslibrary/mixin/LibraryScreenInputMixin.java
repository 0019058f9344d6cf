/*
 * Lets any screen that implements LibraryMerchantScreenAccess claim key presses, typed characters
 * and scrolls before Screen's own handling runs. Each hook runs at the start of the base method.
 * When the screen's handler returns true, the hook sets true as the result, which cancels the rest
 * of the method. With require = 0, loading continues even if a target method cannot be found.
 */
package dev.marc.easyvillagerslibrary.mixin;

import dev.marc.easyvillagerslibrary.client.LibraryMerchantScreenAccess;

import net.minecraft.client.gui.screens.Screen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Screen.class)
public abstract class LibraryScreenInputMixin {
    @Inject(method = "keyPressed", at = @At("HEAD"), cancellable = true, require = 0)
    private void easyVillagersLibrary$keepKeysInLibraryFilter(
            int keyCode, int scanCode, int modifiers, CallbackInfoReturnable<Boolean> callback) {
        if (this instanceof LibraryMerchantScreenAccess libraryScreen
                && libraryScreen.easyVillagersLibrary$handleLibraryFilterKey(keyCode, scanCode, modifiers)) {
            callback.setReturnValue(true);
        }
    }

    @Inject(method = "charTyped", at = @At("HEAD"), cancellable = true, require = 0)
    private void easyVillagersLibrary$typeIntoLibraryFilter(
            char character, int modifiers, CallbackInfoReturnable<Boolean> callback) {
        if (this instanceof LibraryMerchantScreenAccess libraryScreen
                && libraryScreen.easyVillagersLibrary$handleLibraryFilterCharacter(character, modifiers)) {
            callback.setReturnValue(true);
        }
    }

    @Inject(method = "mouseScrolled", at = @At("HEAD"), cancellable = true, require = 0)
    private void easyVillagersLibrary$scrollLibraryDrawer(
            double mouseX,
            double mouseY,
            double horizontalAmount,
            double verticalAmount,
            CallbackInfoReturnable<Boolean> callback) {
        // Only the vertical scroll amount is passed on, so horizontal scrolling is never claimed
        // by these screens.
        if (this instanceof LibraryMerchantScreenAccess libraryScreen
                && libraryScreen.easyVillagersLibrary$handleDrawerScroll(
                        mouseX, mouseY, verticalAmount)) {
            callback.setReturnValue(true);
        }
    }
}
