// Stand-in for Minecraft 1.21.1 (registry lookup): written from the mod's calls.
package net.minecraft.core;

public interface HolderLookup<T> {
    /** Stand-in: a marker; RegistryAccess is the one implementation. */
    interface Provider {
    }
}
