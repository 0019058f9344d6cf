// Stand-in for Minecraft 1.21.1 (vanilla sounds): written from the mod's calls.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public final class SoundEvents {
    public static final SoundEvent VILLAGER_YES = create("entity.villager.yes");

    private SoundEvents() {
    }

    private static SoundEvent create(String name) {
        return SoundEvent.createVariableRangeEvent(ResourceLocation.withDefaultNamespace(name));
    }
}
