// Stand-in for Minecraft 1.21.1 (text style): written from the mod's calls.
package net.minecraft.network.chat;

import java.util.Arrays;
import java.util.Objects;
import net.minecraft.ChatFormatting;

/** Immutable; an unset colour or flag (null) is filled from the parent style by applyTo. */
public final class Style {
    /**
     * Holds only a colour and five flags. The game's style also carries a font, click and hover
     * events and an insertion, none of which exist here.
     */
    public static final Style EMPTY = new Style(null, new Boolean[5]);
    private static final int BOLD = 0, ITALIC = 1, UNDERLINED = 2, STRIKETHROUGH = 3, OBFUSCATED = 4;
    private final TextColor color;
    private final Boolean[] flags;

    private Style(TextColor color, Boolean[] flags) {
        this.color = color;
        this.flags = flags;
    }

    public TextColor getColor() {
        return color;
    }

    public boolean isBold() {
        return flags[BOLD] == Boolean.TRUE;
    }

    public boolean isItalic() {
        return flags[ITALIC] == Boolean.TRUE;
    }

    public boolean isUnderlined() {
        return flags[UNDERLINED] == Boolean.TRUE;
    }

    public boolean isStrikethrough() {
        return flags[STRIKETHROUGH] == Boolean.TRUE;
    }

    public boolean isObfuscated() {
        return flags[OBFUSCATED] == Boolean.TRUE;
    }

    public boolean isEmpty() {
        return equals(EMPTY);
    }

    public Style withColor(TextColor color) {
        return new Style(color, flags);
    }

    public Style withColor(ChatFormatting formatting) {
        return withColor(TextColor.fromLegacyFormat(formatting));
    }

    public Style withColor(int rgb) {
        return withColor(TextColor.fromRgb(rgb));
    }

    private Style with(int flag, Boolean value) {
        Boolean[] copy = flags.clone();
        copy[flag] = value;
        return new Style(color, copy);
    }

    public Style withBold(Boolean value) {
        return with(BOLD, value);
    }

    public Style withItalic(Boolean value) {
        return with(ITALIC, value);
    }

    public Style withUnderlined(Boolean value) {
        return with(UNDERLINED, value);
    }

    public Style withStrikethrough(Boolean value) {
        return with(STRIKETHROUGH, value);
    }

    public Style withObfuscated(Boolean value) {
        return with(OBFUSCATED, value);
    }

    public Style applyFormat(ChatFormatting formatting) {
        return switch (formatting) {
            case OBFUSCATED -> withObfuscated(true);
            case BOLD -> withBold(true);
            case STRIKETHROUGH -> withStrikethrough(true);
            case UNDERLINE -> withUnderlined(true);
            case ITALIC -> withItalic(true);
            case RESET -> EMPTY;
            default -> withColor(formatting);
        };
    }

    public Style applyFormats(ChatFormatting... formats) {
        Style style = this;
        for (ChatFormatting formatting : formats) {
            style = style.applyFormat(formatting);
        }
        return style;
    }

    public Style applyTo(Style parent) {
        Boolean[] merged = flags.clone();
        for (int i = 0; i < merged.length; i++) {
            merged[i] = merged[i] != null ? merged[i] : parent.flags[i];
        }
        return new Style(color != null ? color : parent.color, merged);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Style style && Objects.equals(color, style.color) && Arrays.equals(flags, style.flags);
    }

    @Override
    public int hashCode() {
        return 31 * Objects.hashCode(color) + Arrays.hashCode(flags);
    }

    @Override
    public String toString() {
        return "Style{color=" + color + ", bold/italic/underlined/strikethrough/obfuscated=" + Arrays.toString(flags) + "}";
    }
}
