// Stand-in for Minecraft 1.21.1 (registry): written from the mod's calls.
package net.minecraft.core;

import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public interface Registry<T> extends Iterable<T> {
    ResourceKey<? extends Registry<T>> key();

    /** The value's id, or null if it is not registered. */
    ResourceLocation getKey(T value);

    /** The raw id (registration order), or -1. */
    int getId(T value);

    T byId(int id);

    T get(ResourceLocation id);

    Optional<Holder.Reference<T>> getHolder(ResourceLocation id);

    Holder<T> wrapAsHolder(T value);

    Stream<Holder.Reference<T>> holders();

    Set<ResourceLocation> keySet();

    int size();

    /** Stand-in: the registries are MappedRegistry; a used id or value throws. */
    static <V, T extends V> T register(Registry<? super T> registry, ResourceLocation id, T value) {
        ((MappedRegistry<? super T>) registry).register(id, value);
        return value;
    }

    static <V, T extends V> T register(Registry<? super T> registry, String id, T value) {
        return register(registry, ResourceLocation.parse(id), value);
    }
}
