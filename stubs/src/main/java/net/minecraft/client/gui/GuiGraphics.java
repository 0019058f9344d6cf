// Stand-in for Minecraft 1.21.1 (GUI drawing): records what a frame draws, in screen units, and paints it to a picture.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import javax.imageio.ImageIO;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.ItemStack;

/**
 * Unlike Minecraft, which renders each call at once, every call here is only recorded in drawn,
 * shifted by the pose's offsets, and paint turns that list into an image afterwards.
 */
public class GuiGraphics {
    public static final int WIDTH = 640;
    public static final int HEIGHT = 480;

    public record Fill(int x1, int y1, int x2, int y2, int color) {
    }

    public record Text(String text, int x, int y, int color) {
    }

    public record Item(ItemStack stack, int x, int y) {
    }

    public record Sprite(ResourceLocation texture, int x, int y, int width, int height) {
    }

    /** Stand-in: a tooltip drawn this frame (its lines; the box's fills and strings follow it). */
    public record TooltipLines(List<String> lines, int x, int y) {
    }

    /** Stand-in: everything drawn this frame, in order. */
    public final List<Record> drawn = new ArrayList<>();
    private final PoseStack pose = new PoseStack();
    private static boolean awtText = true;

    public PoseStack pose() {
        return pose;
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        int dx = pose.offsetX();
        int dy = pose.offsetY();
        drawn.add(new Fill(Math.min(x1, x2) + dx, Math.min(y1, y2) + dy, Math.max(x1, x2) + dx,
                Math.max(y1, y2) + dy, color));
    }

    public int drawString(Font font, String text, int x, int y, int color, boolean dropShadow) {
        if (text == null || text.isEmpty()) {
            return x;
        }
        drawn.add(new Text(text, x + pose.offsetX(), y + pose.offsetY(), color));
        return x + font.width(text) + (dropShadow ? 1 : 0);
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean dropShadow) {
        return drawString(font, text.getString(), x, y, color, dropShadow);
    }

    public void renderItem(ItemStack stack, int x, int y) {
        if (!stack.isEmpty()) {
            drawn.add(new Item(stack, x + pose.offsetX(), y + pose.offsetY()));
        }
    }

    public void renderItemDecorations(Font font, ItemStack stack, int x, int y) {
        renderItemDecorations(font, stack, x, y, null);
    }

    public void renderItemDecorations(Font font, ItemStack stack, int x, int y, String text) {
        // Only the count text is drawn here; Minecraft also draws the durability bar and the
        // cooldown overlay.
        String count = text != null ? text : stack.getCount() == 1 ? null : Integer.toString(stack.getCount());
        if (!stack.isEmpty() && count != null) {
            drawString(font, count, x + 17 - font.width(count), y + 9, 0xFFFFFFFF, true);
        }
    }

    public void blit(ResourceLocation texture, int x, int y, float u, float v, int width, int height,
            int textureWidth, int textureHeight) {
        // No texture is sampled in this stub: u, v and the texture size are dropped, so paint
        // shows a plain panel.
        drawn.add(new Sprite(texture, x + pose.offsetX(), y + pose.offsetY(), width, height));
    }

    public void blitSprite(ResourceLocation sprite, int x, int y, int width, int height) {
        drawn.add(new Sprite(sprite, x + pose.offsetX(), y + pose.offsetY(), width, height));
    }

    public void renderTooltip(Font font, List<? extends FormattedCharSequence> lines, int mouseX, int mouseY) {
        List<String> text = new ArrayList<>();
        for (FormattedCharSequence line : lines) {
            StringBuilder builder = new StringBuilder();
            line.accept((position, style, codePoint) -> {
                builder.appendCodePoint(codePoint);
                return true;
            });
            text.add(builder.toString());
        }
        tooltip(font, text, mouseX, mouseY);
    }

    public void renderTooltip(Font font, List<Component> lines, Optional<TooltipComponent> image, ItemStack stack,
            int mouseX, int mouseY) {
        // The image and the stack are ignored here, unlike Minecraft, which also draws the image
        // as part of the tooltip.
        renderComponentTooltip(font, lines, mouseX, mouseY);
    }

    public void renderComponentTooltip(Font font, List<Component> lines, int mouseX, int mouseY) {
        tooltip(font, lines.stream().map(Component::getString).toList(), mouseX, mouseY);
    }

    private void tooltip(Font font, List<String> lines, int mouseX, int mouseY) {
        if (lines.isEmpty()) {
            return;
        }
        int width = lines.stream().mapToInt(font::width).max().orElse(0);
        int height = 8 + (lines.size() > 1 ? 2 + 10 * (lines.size() - 1) : 0);
        int x = mouseX + 12 + width > WIDTH ? Math.max(4, mouseX - 16 - width) : mouseX + 12;
        int y = Math.max(4, Math.min(mouseY - 12, HEIGHT - height - 4));
        drawn.add(new TooltipLines(lines, x, y));
        fill(x - 4, y - 4, x + width + 4, y + height + 4, 0xFF5000FF);
        fill(x - 3, y - 3, x + width + 3, y + height + 3, 0xF0100010);
        for (int i = 0; i < lines.size(); i++) {
            drawString(font, lines.get(i), x, y + (i == 0 ? 0 : 2 + 10 * i), 0xFFFFFFFF, true);
        }
    }

    /** Stand-in: the strings drawn this frame. */
    public List<Text> strings() {
        return drawn.stream().filter(Text.class::isInstance).map(Text.class::cast).toList();
    }

    /** Stand-in: the items drawn this frame. */
    public List<Item> items() {
        return drawn.stream().filter(Item.class::isInstance).map(Item.class::cast).toList();
    }

    /** Stand-in: paints the frame (fills, text, textures as grey panels, items as labelled squares). */
    public BufferedImage paint() {
        BufferedImage image = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.DARK_GRAY);
        g.fillRect(0, 0, WIDTH, HEIGHT);
        for (Record op : drawn) {
            switch (op) {
                case Fill f -> rect(g, f.x1(), f.y1(), f.x2() - f.x1(), f.y2() - f.y1(), f.color());
                case Text t -> text(g, t.text(), t.x(), t.y(), (t.color() & 0xFC000000) == 0 ? t.color() | 0xFF000000 : t.color());
                case Sprite s -> rect(g, s.x(), s.y(), s.width(), s.height(), s.width() > 20 ? 0xFFC6C6C6 : 0xFF373737);
                case Item i -> {
                    String name = i.stack().getHoverName().getString();
                    rect(g, i.x(), i.y(), 16, 16, 0xFF404040 | name.hashCode() & 0x7F7F7F);
                    text(g, name.substring(0, Math.min(2, name.length())), i.x() + 2, i.y() + 1, 0xFFFFFFFF);
                }
                default -> {
                }
            }
        }
        g.dispose();
        return image;
    }

    public void writePng(Path file) throws IOException {
        ImageIO.write(paint(), "png", file.toFile());
    }

    private static void rect(Graphics2D g, int x, int y, int width, int height, int color) {
        g.setColor(new Color(color, true));
        g.fillRect(x, y, width, height);
    }

    private static void text(Graphics2D g, String text, int x, int y, int color) {
        g.setColor(new Color(color, true));
        if (awtText) {
            try {
                g.setFont(new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.PLAIN, 9));
                for (int i = 0, c = 0; i < text.length(); i += Character.charCount(text.codePointAt(i)), c++) {
                    g.drawString(new String(Character.toChars(text.codePointAt(i))), x + 6 * c, y + 8);
                }
                return;
            } catch (Throwable noFonts) {
                awtText = false;
            }
        }
        for (int i = 0, c = 0; i < text.length(); i += Character.charCount(text.codePointAt(i)), c++) {
            if (text.codePointAt(i) != ' ') {
                g.fillRect(x + 6 * c, y + 1, 5, 7);
            }
        }
    }
}
