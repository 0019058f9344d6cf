// Stand-in for Minecraft 1.21.1 (chat text): written from the mod's calls.
package net.minecraft.network.chat;

import java.util.List;
import net.minecraft.util.FormattedCharSequence;

public interface Component extends FormattedText {
    static MutableComponent literal(String text) {
        return new MutableComponent(text, null, new Object[0]);
    }

    static MutableComponent translatable(String key) {
        return new MutableComponent(null, key, new Object[0]);
    }

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(null, key, args);
    }

    static MutableComponent empty() {
        return literal("");
    }

    /** The whole text, translated, with every sibling appended. */
    @Override
    String getString();

    Style getStyle();

    List<Component> getSiblings();

    MutableComponent copy();

    /** Plain runs of text, each carrying its fully merged style (what a renderer draws in order). */
    List<Component> toFlatList(Style parent);

    default List<Component> toFlatList() {
        return toFlatList(Style.EMPTY);
    }

    /** Feeds the code points of getString() in order, each with its merged style. */
    default FormattedCharSequence getVisualOrderText() {
        return sink -> {
            int position = 0;
            for (Component run : toFlatList()) {
                for (int codePoint : run.getString().codePoints().toArray()) {
                    if (!sink.accept(position++, run.getStyle(), codePoint)) {
                        return false;
                    }
                }
            }
            return true;
        };
    }
}
