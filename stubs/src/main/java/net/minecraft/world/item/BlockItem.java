// Stand-in for Minecraft 1.21.1 (item that places a block): written from the mod's calls.
package net.minecraft.world.item;

import net.minecraft.world.level.block.Block;

public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block, Item.Properties properties) {
        super(properties);
        this.block = block;
        BY_BLOCK.put(block, this);
    }

    public Block getBlock() {
        return block;
    }

    /** "block.<namespace>.<path>": a block item shares its block's id. */
    @Override
    public String getDescriptionId() {
        return "block" + super.getDescriptionId().substring("item".length());
    }
}
