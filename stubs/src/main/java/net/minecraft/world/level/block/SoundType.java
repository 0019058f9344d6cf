// Stand-in for Minecraft 1.21.1 (the sounds of a block): written from the mod's calls.
package net.minecraft.world.level.block;

public class SoundType {
    public static final SoundType WOOD = new SoundType();
}
