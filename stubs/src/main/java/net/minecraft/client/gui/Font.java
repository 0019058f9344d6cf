// Stand-in for Minecraft 1.21.1 (text metrics: every character is 6 units wide, lines 9 high): written from the mod's calls.
package net.minecraft.client.gui;

import net.minecraft.network.chat.FormattedText;

public class Font {
    public final int lineHeight = 9;

    public int width(String text) {
        return text == null ? 0 : 6 * text.codePointCount(0, text.length());
    }

    public int width(FormattedText text) {
        return width(text.getString());
    }

    public String plainSubstrByWidth(String text, int maxWidth) {
        int chars = Math.min(text.codePointCount(0, text.length()), Math.max(0, maxWidth) / 6);
        return text.substring(0, text.offsetByCodePoints(0, chars));
    }
}
