// Stand-in for Minecraft 1.21.1 (receiver of styled code points): written from the mod's calls.
package net.minecraft.util;

import net.minecraft.network.chat.Style;

@FunctionalInterface
public interface FormattedCharSink {
    boolean accept(int position, Style style, int codePoint);
}
