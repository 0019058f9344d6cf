// Stand-in for Easy Villagers (the Trader: a block holding one villager to trade with): written from the mod's calls.
package de.maxhenkel.easyvillagers.blocks;

import de.maxhenkel.easyvillagers.blocks.tileentity.ModTileEntities;
import de.maxhenkel.easyvillagers.blocks.tileentity.TraderTileentityBase;
import de.maxhenkel.easyvillagers.items.ModItems;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

public class TraderBlock extends Block implements EntityBlock {
    public TraderBlock() {
        super(Properties.of().strength(2.5F).sound(SoundType.WOOD));
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new TraderTileentityBase(ModTileEntities.TRADER.get(), pos, state);
    }

    /** A villager item in hand goes into an empty Trader. */
    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player,
            InteractionHand hand, BlockHitResult hitResult) {
        if (!stack.is(ModItems.VILLAGER.get()) || !(level.getBlockEntity(pos) instanceof TraderTileentityBase trader) || trader.hasVillager()) {
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }
        if (!level.isClientSide) {
            trader.setVillager(stack.copyWithCount(1));
            stack.shrink(1);
        }
        return ItemInteractionResult.sidedSuccess(level.isClientSide);
    }

    /** With an empty hand, trades with the villager inside. */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        if (!(level.getBlockEntity(pos) instanceof TraderTileentityBase trader) || !trader.hasVillager()) {
            return InteractionResult.PASS;
        }
        if (!level.isClientSide) {
            trader.openTradingGUI(player);
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        if (!newState.is(this) && level.getBlockEntity(pos) instanceof TraderTileentityBase trader && trader.hasVillager()) {
            popResource(level, pos, trader.getVillager());
        }
        super.onRemove(state, level, pos, newState, movedByPiston);
    }
}
