/*
 * Generates a setter for a Slot's final y field; @Mutable removes the final check so code can move
 * a slot vertically after construction.
 */
package dev.marc.easyvillagerslibrary.mixin;

import net.minecraft.world.inventory.Slot;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(Slot.class)
public interface LibrarySlotPositionAccess {
    @Mutable
    @Accessor("y")
    void easyVillagersLibrary$setY(int value);
}
