/*
 * Extra hooks a MerchantScreen can expose so shared client code can query its library mode and
 * panel position, and pass filter keys, typed characters and drawer scrolling to it.
 */
package dev.marc.easyvillagerslibrary.client;

public interface LibraryMerchantScreenAccess {
    boolean easyVillagersLibrary$isLibraryTradeScreen();
    boolean easyVillagersLibrary$isTraderRollScreen();
    int easyVillagersLibrary$rightPanelX();
    int easyVillagersLibrary$rightPanelY();
    boolean easyVillagersLibrary$handleLibraryFilterKey(int keyCode, int scanCode, int modifiers);
    boolean easyVillagersLibrary$handleLibraryFilterCharacter(char codePoint, int modifiers);
    boolean easyVillagersLibrary$handleDrawerScroll(double mouseX, double mouseY, double amount);
}
