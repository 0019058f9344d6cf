// Stand-in for Easy Villagers (its items): written from the mod's calls.
package de.maxhenkel.easyvillagers.items;

import de.maxhenkel.easyvillagers.Main;
import de.maxhenkel.easyvillagers.blocks.ModBlocks;
import de.maxhenkel.easyvillagers.datacomponents.VillagerData;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModItems {
    private static final DeferredRegister<Item> ITEM_REGISTER = DeferredRegister.create(Registries.ITEM, Main.MODID);

    /**
     * A plain Item with a stack size of one here, whereas Easy Villagers registers its own
     * villager item class under this id.
     */
    public static final DeferredHolder<Item, Item> VILLAGER = ITEM_REGISTER.register("villager", () -> new Item(new Item.Properties().stacksTo(1)));
    public static final DeferredHolder<Item, Item> TRADER = ITEM_REGISTER.register("trader", () -> new BlockItem(ModBlocks.TRADER.get(), new Item.Properties()));

    public static final DataComponentType<VillagerData> VILLAGER_DATA_COMPONENT = Registry.register(BuiltInRegistries.DATA_COMPONENT_TYPE,
            ResourceLocation.fromNamespaceAndPath(Main.MODID, "villager"),
            new DataComponentType<>(data -> data.getNbt(), tag -> new VillagerData((CompoundTag) tag)));

    public static void init(IEventBus eventBus) {
        ITEM_REGISTER.register(eventBus);
    }
}
