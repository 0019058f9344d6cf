// Stand-in for Minecraft 1.21.1 (a kind of entity): written from the mod's calls.
package net.minecraft.world.entity;

import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;

/**
 * Three types only, with no factory or registry, unlike the game's.
 */
public class EntityType<T extends Entity> {
    public static final EntityType<ItemEntity> ITEM = new EntityType<>("item");
    public static final EntityType<Player> PLAYER = new EntityType<>("player");
    public static final EntityType<Villager> VILLAGER = new EntityType<>("villager");

    private final String descriptionId;

    private EntityType(String name) {
        this.descriptionId = "entity.minecraft." + name;
    }

    public String getDescriptionId() {
        return descriptionId;
    }
}
