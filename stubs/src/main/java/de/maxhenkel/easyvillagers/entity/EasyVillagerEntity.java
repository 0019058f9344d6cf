// Stand-in for Easy Villagers (the villager living in an item or a block): written from the mod's calls.
package de.maxhenkel.easyvillagers.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.level.Level;

public class EasyVillagerEntity extends Villager {
    public EasyVillagerEntity(EntityType<? extends Villager> type, Level level) {
        super(type, level);
    }

    /** Drops the offers and makes new ones for the current profession and level. */
    public void recalculateOffers() {
        setOffers(null);
        getOffers();
    }
}
