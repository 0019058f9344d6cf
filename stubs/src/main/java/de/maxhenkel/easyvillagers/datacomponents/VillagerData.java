// Stand-in for Easy Villagers (the villager item's data: the villager's save data): written from the mod's calls.
package de.maxhenkel.easyvillagers.datacomponents;

import de.maxhenkel.easyvillagers.entity.EasyVillagerEntity;
import de.maxhenkel.easyvillagers.items.ModItems;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class VillagerData {
    private final CompoundTag nbt;
    /** The entity made from this data, shared by every stack holding it; not part of equality. */
    private EasyVillagerEntity cache;

    public VillagerData(CompoundTag nbt) {
        this.nbt = nbt;
    }

    public CompoundTag getNbt() {
        return nbt.copy();
    }

    /** A new villager entity read from the stack (a fresh unemployed adult if the stack has no data). */
    public static EasyVillagerEntity createEasyVillager(ItemStack stack, Level level) {
        EasyVillagerEntity villager = new EasyVillagerEntity(EntityType.VILLAGER, level);
        VillagerData data = stack.get(ModItems.VILLAGER_DATA_COMPONENT);
        if (data != null) {
            villager.readAdditionalSaveData(data.getNbt());
        }
        return villager;
    }

    public static EasyVillagerEntity getCacheVillager(ItemStack stack, Level level) {
        VillagerData data = stack.get(ModItems.VILLAGER_DATA_COMPONENT);
        if (data == null) {
            return createEasyVillager(stack, level);
        }
        if (data.cache == null) {
            data.cache = createEasyVillager(stack, level);
        }
        return data.cache;
    }

    /** Writes the villager's save data into the stack. */
    public static void applyToItem(ItemStack stack, EasyVillagerEntity villager) {
        CompoundTag tag = new CompoundTag();
        villager.addAdditionalSaveData(tag);
        stack.set(ModItems.VILLAGER_DATA_COMPONENT, new VillagerData(tag));
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof VillagerData data && data.nbt.equals(nbt);
    }

    @Override
    public int hashCode() {
        return nbt.hashCode();
    }
}
