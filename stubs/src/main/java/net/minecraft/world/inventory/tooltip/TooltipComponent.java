// Stand-in for Minecraft 1.21.1 (extra tooltip content of an item): written from the mod's calls.
package net.minecraft.world.inventory.tooltip;

public interface TooltipComponent {
}
