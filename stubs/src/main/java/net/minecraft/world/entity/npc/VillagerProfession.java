// Stand-in for Minecraft 1.21.1 (a villager's job): written from the mod's calls.
package net.minecraft.world.entity.npc;

import java.util.List;

public record VillagerProfession(String name) {
    public static final VillagerProfession NONE = new VillagerProfession("none");
    public static final VillagerProfession FARMER = new VillagerProfession("farmer");
    public static final VillagerProfession LIBRARIAN = new VillagerProfession("librarian");
    public static final VillagerProfession NITWIT = new VillagerProfession("nitwit");

    /** Stand-in for the profession registry lookup; unknown names give NONE. */
    static VillagerProfession byName(String name) {
        return List.of(NONE, FARMER, LIBRARIAN, NITWIT).stream().filter(p -> p.name.equals(name)).findFirst().orElse(NONE);
    }

    @Override
    public String toString() {
        return name;
    }
}
