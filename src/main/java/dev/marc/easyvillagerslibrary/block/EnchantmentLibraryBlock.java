/*
 * Places a block whose block entity holds stored villagers and serves as the library screen's
 * menu. On the server, a right-click opens that entity as a menu, and the block's ticker calls
 * tickServer every tick. When the block is replaced by a different block, the villagers returned
 * by removeAllVillagers are dropped as items before the base removal runs. The client gets no
 * ticker and opens nothing; it only reports the click as handled.
 */
package dev.marc.easyvillagerslibrary.block;

import dev.marc.easyvillagerslibrary.blockentity.EnchantmentLibraryBlockEntity;
import dev.marc.easyvillagerslibrary.registry.LibraryRegistries;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * The library block. Its block entity stores the villagers and is the menu provider of the library
 * screen.
 */
public final class EnchantmentLibraryBlock extends Block implements EntityBlock {
    public EnchantmentLibraryBlock(Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Each placement gets a new block entity, because the block itself keeps no villager
        // state.
        return new EnchantmentLibraryBlockEntity(pos, state);
    }

    /**
     * Returns null on the client and for any other block entity type, so the cast inside the
     * lambda only ever sees the library's own entity.
     */
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Only the server ticks the library; the client copy holds no villagers.
        return level.isClientSide || type != LibraryRegistries.ENCHANTMENT_LIBRARY_BLOCK_ENTITY.get() ? null
                : (tickLevel, pos, tickState, library) -> ((EnchantmentLibraryBlockEntity) library).tickServer();
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // The instanceof guard skips a position whose entity is missing or of another type; the
        // click still counts as handled in that case.
        if (!level.isClientSide && level.getBlockEntity(pos) instanceof EnchantmentLibraryBlockEntity library) {
            player.openMenu(library);
        }
        // sidedSuccess gives SUCCESS on the client and CONSUME on the server, so the click is not
        // passed on to the held item.
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // Every stored villager, a borrowed one included, drops when the block goes away.
        if (!state.is(newState.getBlock()) && level.getBlockEntity(pos) instanceof EnchantmentLibraryBlockEntity library) {
            for (ItemStack villager : library.removeAllVillagers()) {
                popResource(level, pos, villager);
            }
        }
        // Runs after the drops so the block entity still exists while its villagers are read out.
        super.onRemove(state, level, pos, newState, movedByPiston);
    }
}
