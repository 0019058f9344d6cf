// Stand-in for Minecraft 1.21.1 (the villager trading screen: one button per visible offer, seven rows, scrollable): written from the mod's calls.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ServerboundSelectTradePacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.MerchantMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;

public class MerchantScreen extends AbstractContainerScreen<MerchantMenu> {
    private static final ResourceLocation VILLAGER_LOCATION =
            ResourceLocation.withDefaultNamespace("textures/gui/container/villager.png");
    private final TradeOfferButton[] tradeOfferButtons = new TradeOfferButton[7];
    private int shopItem;
    int scrollOff;

    public MerchantScreen(MerchantMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        imageWidth = 276;
        inventoryLabelX = 107;
    }

    private void postButtonClick() {
        menu.setSelectionHint(shopItem);
        menu.tryMoveItems(shopItem);
        minecraft.getConnection().send(new ServerboundSelectTradePacket(shopItem));
    }

    @Override
    protected void init() {
        super.init();
        for (int i = 0; i < 7; i++) {
            tradeOfferButtons[i] = addRenderableWidget(new TradeOfferButton(leftPos + 5, topPos + 18 + 20 * i, i,
                    button -> {
                        shopItem = ((TradeOfferButton) button).index + scrollOff;
                        postButtonClick();
                    }));
        }
    }

    @Override
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
        // Draws the plain title; the game appends the villager's level name when the trader's
        // level is 1 to 5 and its progress bar is shown.
        graphics.drawString(font, title, 49 + imageWidth / 2 - font.width(title) / 2, 6, 0xFF404040, false);
        graphics.drawString(font, playerInventoryTitle, inventoryLabelX, inventoryLabelY, 0xFF404040, false);
        Component trades = Component.translatable("merchant.trades");
        graphics.drawString(font, trades, 53 - font.width(trades) / 2, 6, 0xFF404040, false);
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        // Only the texture is drawn; the game's screen also shows the villager's experience bar.
        graphics.blit(VILLAGER_LOCATION, leftPos, topPos, 0.0F, 0.0F, imageWidth, imageHeight, 512, 256);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        MerchantOffers offers = menu.getOffers();
        for (TradeOfferButton button : tradeOfferButtons) {
            button.visible = button.index < offers.size();
        }
        super.render(graphics, mouseX, mouseY, partialTick);
        for (int row = 0; row < 7 && scrollOff + row < offers.size(); row++) {
            MerchantOffer offer = offers.get(scrollOff + row);
            int y = topPos + 18 + 20 * row + 2;
            // Draws only the current first cost; when a discount changes it, the game also shows
            // the base cost struck through.
            drawItem(graphics, offer.getCostA(), leftPos + 10, y);
            drawItem(graphics, offer.getCostB(), leftPos + 40, y);
            graphics.drawString(font, offer.isOutOfStock() ? "×" : "→", leftPos + 57, y + 4,
                    offer.isOutOfStock() ? 0xFFFF5555 : 0xFF777777, false);
            drawItem(graphics, offer.getResult(), leftPos + 73, y);
        }
        if (offers.size() > 7) {
            int thumb = scrollOff * 113 / (offers.size() - 7);
            graphics.fill(leftPos + 94, topPos + 18 + thumb, leftPos + 100, topPos + 45 + thumb, 0xFFD0D0D0);
        }
        for (TradeOfferButton button : tradeOfferButtons) {
            if (button.isHoveredOrFocused()) {
                button.renderToolTip(graphics, mouseX, mouseY);
            }
        }
        renderTooltip(graphics, mouseX, mouseY);
    }

    private void drawItem(GuiGraphics graphics, ItemStack stack, int x, int y) {
        graphics.renderItem(stack, x, y);
        graphics.renderItemDecorations(font, stack, x, y);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        int offers = menu.getOffers().size();
        if (offers > 7) {
            // Truncates scrollY before subtracting, so a step of 0.5 from scrollOff 3 leaves it at
            // 3; the game subtracts first and truncates, giving (int) 2.5 = 2.
            scrollOff = Math.clamp(scrollOff - (int) scrollY, 0, offers - 7);
        }
        return true;
    }

    class TradeOfferButton extends Button {
        final int index;

        public TradeOfferButton(int x, int y, int index, Button.OnPress onPress) {
            super(x, y, 88, 20, Component.empty(), onPress, DEFAULT_NARRATION);
            this.index = index;
            this.visible = false;
        }

        public int getIndex() {
            return index;
        }

        /** Shows the tooltip of the cost or result item under the mouse. */
        public void renderToolTip(GuiGraphics graphics, int mouseX, int mouseY) {
            if (isHovered && menu.getOffers().size() > index + scrollOff) {
                MerchantOffer offer = menu.getOffers().get(index + scrollOff);
                ItemStack stack = mouseX < getX() + 20 ? offer.getCostA()
                        : mouseX > getX() + 30 && mouseX < getX() + 50 ? offer.getCostB()
                        : mouseX > getX() + 65 ? offer.getResult() : ItemStack.EMPTY;
                if (!stack.isEmpty()) {
                    graphics.renderTooltip(font, getTooltipFromContainerItem(stack), stack.getTooltipImage(), stack,
                            mouseX, mouseY);
                }
            }
        }
    }
}
