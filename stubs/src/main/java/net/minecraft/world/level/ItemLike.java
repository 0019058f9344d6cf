// Stand-in for Minecraft 1.21.1 (anything that names an item): written from the mod's calls.
package net.minecraft.world.level;

import net.minecraft.world.item.Item;

public interface ItemLike {
    Item asItem();
}
