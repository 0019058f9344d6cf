// Stand-in for Minecraft 1.21.1 (text in display order): written from the mod's calls.
package net.minecraft.util;

@FunctionalInterface
public interface FormattedCharSequence {
    boolean accept(FormattedCharSink sink);
}
