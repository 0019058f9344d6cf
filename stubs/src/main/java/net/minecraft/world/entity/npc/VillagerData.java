// Stand-in for Minecraft 1.21.1 (a villager's profession and level; the biome type is left out): written from the mod's calls.
package net.minecraft.world.entity.npc;

public class VillagerData {
    private final VillagerProfession profession;
    private final int level;

    public VillagerData(VillagerProfession profession, int level) {
        this.profession = profession;
        this.level = Math.max(1, level);
    }

    public VillagerProfession getProfession() {
        return profession;
    }

    public int getLevel() {
        return level;
    }

    public VillagerData setProfession(VillagerProfession profession) {
        return new VillagerData(profession, level);
    }

    public VillagerData setLevel(int level) {
        return new VillagerData(profession, level);
    }
}
