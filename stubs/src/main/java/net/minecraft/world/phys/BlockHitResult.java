// Stand-in for Minecraft 1.21.1 (the hit of a right-click on a block): written from the mod's calls.
package net.minecraft.world.phys;

import net.minecraft.core.BlockPos;

public record BlockHitResult(BlockPos getBlockPos) {
}
