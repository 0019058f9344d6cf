// Stand-in for Easy Villagers (the Trader's block entity, holding one villager standing on it): written from the mod's calls.
package de.maxhenkel.easyvillagers.blocks.tileentity;

import de.maxhenkel.easyvillagers.datacomponents.VillagerData;
import de.maxhenkel.easyvillagers.entity.EasyVillagerEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Unlike the mod's own Trader block entity, this one keeps no workstation item and no restock
 * timer; it holds only the villager.
 */
public class TraderTileentityBase extends BlockEntity {
    private ItemStack villager = ItemStack.EMPTY;
    private EasyVillagerEntity villagerEntity;

    public TraderTileentityBase(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    public boolean hasVillager() {
        return !villager.isEmpty();
    }

    /** The villager item, with the live entity written into it. */
    public ItemStack getVillager() {
        saveVillagerEntity();
        return villager;
    }

    public void setVillager(ItemStack villager) {
        this.villager = villager;
        villagerEntity = null;
        setChanged();
    }

    /** The same entity on every call, standing on top of the Trader. */
    public EasyVillagerEntity getVillagerEntity() {
        if (villagerEntity == null && hasVillager() && level != null) {
            villagerEntity = VillagerData.createEasyVillager(villager, level);
        }
        if (villagerEntity != null) {
            villagerEntity.setPos(worldPosition.getX() + 0.5, worldPosition.getY() + 1, worldPosition.getZ() + 0.5);
        }
        return villagerEntity;
    }

    public void saveVillagerEntity() {
        if (villagerEntity != null && hasVillager()) {
            VillagerData.applyToItem(villager, villagerEntity);
        }
    }

    /** Starts trading with the villager; true when its trading menu opened for the player. */
    public boolean openTradingGUI(Player player) {
        boolean opened = false;
        EasyVillagerEntity entity = getVillagerEntity();
        if (entity != null && !level.isClientSide) {
            opened = entity.mobInteract(player, InteractionHand.MAIN_HAND).consumesAction() && entity.getTradingPlayer() == player;
        }
        return opened;
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        if (hasVillager()) {
            tag.put("Villager", getVillager().save(registries));
        }
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        villager = tag.contains("Villager") ? ItemStack.parse(registries, tag.getCompound("Villager")).orElse(ItemStack.EMPTY) : ItemStack.EMPTY;
        villagerEntity = null;
    }
}
