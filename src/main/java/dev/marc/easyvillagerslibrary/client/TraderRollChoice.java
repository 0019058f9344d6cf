/*
 * An immutable description of one trader roll option.
 */
package dev.marc.easyvillagerslibrary.client;

import net.minecraft.network.chat.Component;

public record TraderRollChoice(int rawId, String name, String search, Component description) {
}
