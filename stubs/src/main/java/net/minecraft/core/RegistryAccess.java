// Stand-in for Minecraft 1.21.1 (registry access): written from the mod's calls.
// Shared instance: RegistryAccess.BUILTIN (every BuiltInRegistries registry, found through BuiltInRegistries.REGISTRY,
// plus the enchantment registry). Level.registryAccess() and every RegistryFriendlyByteBuf use it.
package net.minecraft.core;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.enchantment.Enchantments;

public interface RegistryAccess extends HolderLookup.Provider {
    RegistryAccess BUILTIN = new RegistryAccess() {
        @Override
        @SuppressWarnings("unchecked")
        public <E> Registry<E> registryOrThrow(ResourceKey<? extends Registry<? extends E>> key) {
            Registry<?> registry = key.equals(Registries.ENCHANTMENT) ? Enchantments.registry()
                    : BuiltInRegistries.REGISTRY.get(key.location());
            if (registry == null) {
                throw new IllegalStateException("Missing registry: " + key);
            }
            return (Registry<E>) registry;
        }
    };

    <E> Registry<E> registryOrThrow(ResourceKey<? extends Registry<? extends E>> key);
}
