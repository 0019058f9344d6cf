// Stand-in for Minecraft 1.21.1 (the player's mouse and keyboard on the open screen at the console): glue.
package standin;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import org.lwjgl.glfw.GLFW;

final class ScreenCommands {
    private static final Map<String, Integer> KEYS = Map.of("escape", GLFW.GLFW_KEY_ESCAPE, "enter",
            GLFW.GLFW_KEY_ENTER, "backspace", GLFW.GLFW_KEY_BACKSPACE, "left", GLFW.GLFW_KEY_LEFT, "right",
            GLFW.GLFW_KEY_RIGHT, "tab", GLFW.GLFW_KEY_TAB, "e", GLFW.GLFW_KEY_E);
    /** The mouse as the last hover, click or drag left it (off-screen at first); the last press, for drag and release. */
    private static int mouseX = -1, mouseY = -1, pressX, pressY, pressButton;
    private static boolean held;

    private ScreenCommands() {
    }

    private interface Action {
        void run(Screen screen, GuiGraphics frame, String[] a, StringBuilder out) throws IOException;
    }

    static void register() {
        add("screen", 0, (s, f, a, out) -> describe(s, f, out));
        add("screenshot <file.png>", 1, (s, f, a, out) -> {
            f.writePng(Path.of(a[1]));
            out.append("Wrote " + a[1] + ".\n");
        });
        add("click <x> <y> [right] [shift] [hold]", 2, (s, f, a, out) -> {
            List<String> flags = List.of(a).subList(3, a.length);
            pressX = mouseX = num(a[1]);
            pressY = mouseY = num(a[2]);
            pressButton = flags.contains("right") ? 1 : 0;
            Screen.shiftDown = flags.contains("shift");
            boolean handled = s.mouseClicked(pressX, pressY, pressButton);
            held = flags.contains("hold");
            if (!held) {
                s.mouseReleased(pressX, pressY, pressButton);
            }
            report(s, handled, out);
        });
        add("drag <x> <y>", 2, (s, f, a, out) -> {
            int x = num(a[1]), y = num(a[2]);
            if (!held) {
                out.append("No button is held: click <x> <y> hold first.\n");
                return;
            }
            boolean handled = s.mouseDragged(x, y, pressButton, x - pressX, y - pressY);
            pressX = mouseX = x;
            pressY = mouseY = y;
            report(s, handled, out);
        });
        add("release <x> <y>", 2, (s, f, a, out) -> {
            held = false;
            report(s, s.mouseReleased(num(a[1]), num(a[2]), pressButton), out);
        });
        add("scroll <x> <y> <amount>", 3, (s, f, a, out) -> report(s,
                s.mouseScrolled(num(a[1]), num(a[2]), 0, Double.parseDouble(a[3])), out));
        add("hover <x> <y>", 2, (s, f, a, out) -> {
            mouseX = num(a[1]);
            mouseY = num(a[2]);
            int before = out.length();
            for (Record op : frame(s, mouseX, mouseY).drawn) {
                if (op instanceof GuiGraphics.TooltipLines t) {
                    out.append("Tooltip at " + t.x() + "," + t.y() + ":\n");
                    t.lines().forEach(line -> out.append("  " + line + "\n"));
                }
            }
            if (out.length() == before) {
                out.append("No tooltip.\n");
            }
        });
        add("type <text>", 1, (s, f, a, out) -> {
            boolean handled = false;
            for (char c : String.join(" ", List.of(a).subList(1, a.length)).toCharArray()) {
                handled |= s.charTyped(c, 0);
            }
            report(s, handled, out);
        });
        add("key <escape|enter|backspace|left|right|tab|e>", 1, (s, f, a, out) -> {
            Integer key = KEYS.get(a[1]);
            if (key == null) {
                throw new NumberFormatException();
            }
            // The scan code and modifier bits are always 0, so a screen checking modifiers sees
            // none. Shift comes only from Screen.shiftDown, set by click. Minecraft passes the
            // real GLFW scan code and modifiers.
            report(s, s.keyPressed(key, 0, 0), out);
        });
        add("button <id>", 1, (s, f, a, out) -> {
            if (s instanceof AbstractContainerScreen<?> c) {
                Minecraft.getInstance().gameMode.handleInventoryButtonClick(c.getMenu().containerId, num(a[1]));
                out.append("Sent button " + a[1] + " to menu " + c.getMenu().containerId + ".\n");
            } else {
                out.append("The open screen has no menu.\n");
            }
        });
    }

    private static void add(String usage, int args, Action action) {
        Console.register(usage.split(" ")[0], (a, out) -> {
            Screen screen = Minecraft.getInstance().screen;
            if (a.length <= args) {
                out.append("Usage: " + usage + "\n");
            } else if (screen == null) {
                out.append("No screen is open.\n");
            } else {
                try {
                    // The game has drawn the screen before the player can act on it; screen and screenshot show that frame.
                    action.run(screen, frame(screen, mouseX, mouseY), a, out);
                } catch (NumberFormatException e) {
                    out.append("Usage: " + usage + "\n");
                } catch (IOException e) {
                    out.append("Could not write " + a[1] + ": " + e + "\n");
                } finally {
                    Screen.shiftDown = false;
                }
            }
        });
    }

    private static int num(String text) {
        return Integer.parseInt(text);
    }

    private static GuiGraphics frame(Screen screen, int x, int y) {
        GuiGraphics graphics = new GuiGraphics();
        screen.renderWithTooltip(graphics, x, y, 0f);
        return graphics;
    }

    private static void report(Screen before, boolean handled, StringBuilder out) {
        Screen now = Minecraft.getInstance().screen;
        out.append((handled ? "Handled." : "Not handled.") + (now == before ? "" : now == null ? " The screen closed."
                : " The screen is now \"" + now.getTitle().getString() + "\".") + "\n");
    }

    private static void describe(Screen s, GuiGraphics frame, StringBuilder out) {
        out.append("screen \"" + s.getTitle().getString() + "\" " + kind(s.getClass()));
        if (s instanceof AbstractContainerScreen<?> c) {
            out.append(", menu " + c.getMenu().containerId + ", gui at " + c.getGuiLeft() + "," + c.getGuiTop());
        }
        out.append('\n');
        for (GuiEventListener child : s.children()) {
            out.append("widget " + kind(child.getClass()));
            if (child instanceof AbstractWidget w) {
                out.append(" " + w.getX() + "," + w.getY() + " " + w.getWidth() + "x" + w.getHeight()
                        + (w instanceof EditBox e ? " value \"" + e.getValue() : " \"" + w.getMessage().getString())
                        + (w.visible ? "\" visible" : "\" hidden") + (w.active ? " active" : " inactive"));
            }
            out.append(child.isFocused() ? " focused\n" : "\n");
        }
        if (s instanceof AbstractContainerScreen<?> c) {
            for (Slot slot : c.getMenu().slots) {
                if (slot.isActive()) {
                    out.append("slot " + slot.index + " at " + (c.getGuiLeft() + slot.x) + ","
                            + (c.getGuiTop() + slot.y) + (slot.hasItem() ? ": " + item(slot.getItem()) + "\n" : "\n"));
                }
            }
            if (!c.getMenu().getCarried().isEmpty()) {
                out.append("carried: " + item(c.getMenu().getCarried()) + "\n");
            }
        }
        frame.strings().forEach(t -> out.append("text " + t.x() + "," + t.y() + " \"" + t.text() + "\"\n"));
        frame.items().forEach(i -> out.append("item " + i.x() + "," + i.y() + " " + item(i.stack()) + "\n"));
        for (Record op : frame.drawn) {
            if (op instanceof GuiGraphics.Sprite p) {
                out.append("sprite " + p.x() + "," + p.y() + " " + p.width() + "x" + p.height() + " " + p.texture() + "\n");
            }
        }
    }

    private static String kind(Class<?> type) {
        while (type.getSimpleName().isEmpty()) {
            type = type.getSuperclass();
        }
        return type.getSimpleName();
    }

    private static String item(ItemStack stack) {
        StringBuilder text = new StringBuilder(stack.getHoverName().getString() + " x" + stack.getCount());
        EnchantmentHelper.getEnchantmentsForCrafting(stack).entrySet().forEach(e -> text.append(
                " (" + Enchantment.getFullname(e.getKey(), e.getIntValue()).getString() + ")"));
        return text.toString();
    }
}
