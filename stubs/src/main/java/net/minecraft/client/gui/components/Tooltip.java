// Stand-in for Minecraft 1.21.1 (a widget's hover text): written from the mod's calls.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

public class Tooltip {
    final Component message;

    private Tooltip(Component message) {
        this.message = message;
    }

    public static Tooltip create(Component message) {
        return new Tooltip(message);
    }

    /** Stand-in: the text split into lines of at most 170 units (6 per character), at spaces. */
    public java.util.List<String> lines() {
        java.util.List<String> lines = new java.util.ArrayList<>();
        String line = "";
        for (String word : message.getString().split(" ")) {
            if (!line.isEmpty() && (line.length() + 1 + word.length()) * 6 > 170) {
                lines.add(line);
                line = word;
            } else {
                line = line.isEmpty() ? word : line + " " + word;
            }
        }
        lines.add(line);
        return lines;
    }
}
