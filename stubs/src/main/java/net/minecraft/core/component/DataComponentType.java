// Stand-in for Minecraft 1.21.1 (data component type): written from the mod's calls.
// Stand-in factory: new DataComponentType<>(save, load), save: value -> Tag, load: Tag -> value (both null: kept
// in memory only). Register it with Registry.register(BuiltInRegistries.DATA_COMPONENT_TYPE, id, type): ItemStack
// saves each registered component under that id, to NBT and (as the same NBT) to the wire. Values are shared by
// ItemStack.copy(), so treat them as immutable, and give them equals() for ItemStack.isSameItemSameComponents.
package net.minecraft.core.component;

import java.util.function.Function;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.Tag;

public final class DataComponentType<T> {
    private final Function<T, ? extends Tag> save;
    private final Function<Tag, ? extends T> load;

    public DataComponentType(Function<T, ? extends Tag> save, Function<Tag, ? extends T> load) {
        this.save = save;
        this.load = load;
    }

    public boolean isTransient() {
        return save == null;
    }

    public Tag save(T value) {
        return save.apply(value);
    }

    public T load(Tag tag) {
        return load.apply(tag);
    }

    @Override
    public String toString() {
        return String.valueOf(BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(this));
    }
}
