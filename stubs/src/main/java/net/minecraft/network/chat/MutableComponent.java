// Stand-in for Minecraft 1.21.1 (chat text): written from the mod's calls.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    private final String text;
    private final String key;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    MutableComponent(String text, String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    /** The literal text, or null for a translatable component. */
    String getText() {
        return text;
    }

    /** The translation key, or null for a literal component. */
    String getKey() {
        return key;
    }

    Object[] getArgs() {
        return args;
    }

    /** This component's own text without siblings. */
    String getContentsString() {
        return text != null ? text : LanguageTable.format(key, args);
    }

    @Override
    public String getString() {
        StringBuilder builder = new StringBuilder(getContentsString());
        for (Component sibling : siblings) {
            builder.append(sibling.getString());
        }
        return builder.toString();
    }

    @Override
    public Style getStyle() {
        return style;
    }

    @Override
    public List<Component> getSiblings() {
        return siblings;
    }

    @Override
    public MutableComponent copy() {
        MutableComponent copy = new MutableComponent(text, key, args);
        copy.siblings.addAll(siblings);
        copy.style = style;
        return copy;
    }

    @Override
    public List<Component> toFlatList(Style parent) {
        Style merged = style.applyTo(parent);
        List<Component> runs = new ArrayList<>();
        // For a translatable component, the arguments are formatted into plain text here, so any
        // style on a Component argument is missing from the runs. The game keeps each argument's
        // own style.
        String own = getContentsString();
        if (!own.isEmpty()) {
            runs.add(Component.literal(own).setStyle(merged));
        }
        for (Component sibling : siblings) {
            runs.addAll(sibling.toFlatList(merged));
        }
        return runs;
    }

    public MutableComponent setStyle(Style style) {
        this.style = style;
        return this;
    }

    public MutableComponent append(String text) {
        return append(Component.literal(text));
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent withStyle(Style style) {
        return setStyle(style.applyTo(this.style));
    }

    public MutableComponent withStyle(ChatFormatting formatting) {
        return setStyle(style.applyFormat(formatting));
    }

    public MutableComponent withStyle(ChatFormatting... formats) {
        return setStyle(style.applyFormats(formats));
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof MutableComponent component && Objects.equals(text, component.text)
                && Objects.equals(key, component.key) && Arrays.deepEquals(args, component.args)
                && style.equals(component.style) && siblings.equals(component.siblings);
    }

    @Override
    public int hashCode() {
        return Objects.hash(text, key, Arrays.deepHashCode(args), style, siblings);
    }

    @Override
    public String toString() {
        // Gives the plain text, whereas the game's toString describes the contents, style and
        // siblings.
        return getString();
    }
}
