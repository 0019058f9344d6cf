// Stand-in for Minecraft 1.21.1 (a GUI screen: widgets, focus, input routing, hover tooltips): written from the mod's calls.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

public abstract class Screen implements Renderable {
    /** Stand-in: whether Shift is held (the console sets it around a click). */
    public static boolean shiftDown;
    protected final Component title;
    protected Minecraft minecraft;
    protected Font font;
    public int width;
    public int height;
    private final List<GuiEventListener> children = new ArrayList<>();
    private final List<Renderable> renderables = new ArrayList<>();
    private GuiEventListener focused;
    private Tooltip deferredTooltip;

    protected Screen(Component title) {
        this.title = title;
    }

    public Component getTitle() {
        return title;
    }

    public static boolean hasShiftDown() {
        return shiftDown;
    }

    public void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        rebuildWidgets();
    }

    protected void init() {
    }

    protected void rebuildWidgets() {
        clearWidgets();
        setFocused(null);
        init();
    }

    protected <T extends GuiEventListener & Renderable> T addRenderableWidget(T widget) {
        renderables.add(widget);
        children.add(widget);
        return widget;
    }

    protected <T extends GuiEventListener> T addWidget(T listener) {
        children.add(listener);
        return listener;
    }

    protected void removeWidget(GuiEventListener listener) {
        children.remove(listener);
        renderables.remove(listener);
    }

    protected void clearWidgets() {
        children.clear();
        renderables.clear();
    }

    public List<? extends GuiEventListener> children() {
        return children;
    }

    public GuiEventListener getFocused() {
        return focused;
    }

    public void setFocused(GuiEventListener listener) {
        if (focused != listener) {
            if (focused != null) {
                focused.setFocused(false);
            }
            if (listener != null) {
                listener.setFocused(true);
            }
            focused = listener;
        }
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        renderBackground(graphics, mouseX, mouseY, partialTick);
        for (int i = 0; i < renderables.size(); i++) {
            renderables.get(i).render(graphics, mouseX, mouseY, partialTick);
        }
    }

    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.fill(0, 0, width, height, 0xC0101010);
    }

    /** Renders a frame, then the tooltip of the hovered widget on top. */
    public final void renderWithTooltip(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        deferredTooltip = null;
        render(graphics, mouseX, mouseY, partialTick);
        if (deferredTooltip != null) {
            graphics.renderComponentTooltip(font,
                    deferredTooltip.lines().stream().map(line -> (Component) Component.literal(line)).toList(),
                    mouseX, mouseY);
            deferredTooltip = null;
        }
    }

    public void setTooltipForNextRenderPass(Tooltip tooltip) {
        deferredTooltip = tooltip;
    }

    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        for (GuiEventListener child : List.copyOf(children)) {
            if (child.mouseClicked(mouseX, mouseY, button)) {
                setFocused(child);
                return true;
            }
        }
        return false;
    }

    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        for (GuiEventListener child : List.copyOf(children)) {
            if (child.isMouseOver(mouseX, mouseY)) {
                return child.mouseReleased(mouseX, mouseY, button);
            }
        }
        return false;
    }

    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // Passes drags of any button to the focused child; the game passes them only for the left
        // button, and only while a drag that a click on that child began is in progress.
        return focused != null && focused.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        for (GuiEventListener child : List.copyOf(children)) {
            if (child.isMouseOver(mouseX, mouseY)) {
                return child.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
            }
        }
        return false;
    }

    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (keyCode == GLFW.GLFW_KEY_ESCAPE && shouldCloseOnEsc()) {
            onClose();
            return true;
        }
        if (focused != null && focused.keyPressed(keyCode, scanCode, modifiers)) {
            return true;
        }
        // Tab only moves focus forward in the order widgets were added; the game also moves focus
        // back on Shift+Tab and moves it with the arrow keys.
        if (keyCode == GLFW.GLFW_KEY_TAB) {
            List<GuiEventListener> focusable = children.stream()
                    .filter(child -> !(child instanceof AbstractWidget widget) || widget.visible && widget.active)
                    .toList();
            if (!focusable.isEmpty()) {
                setFocused(focusable.get((focusable.indexOf(focused) + 1) % focusable.size()));
            }
            return true;
        }
        return false;
    }

    public boolean charTyped(char codePoint, int modifiers) {
        return focused != null && focused.charTyped(codePoint, modifiers);
    }

    public boolean shouldCloseOnEsc() {
        return true;
    }

    public void onClose() {
        minecraft.setScreen(null);
    }

    public void removed() {
    }

    public void tick() {
    }

    public boolean isPauseScreen() {
        return true;
    }
}
