// Stand-in for Easy Villagers (its block entity types): written from the mod's calls.
package de.maxhenkel.easyvillagers.blocks.tileentity;

import de.maxhenkel.easyvillagers.Main;
import de.maxhenkel.easyvillagers.blocks.ModBlocks;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Only the Trader's type is registered here; the mod also registers types for its other villager
 * blocks, such as the breeder's.
 */
public class ModTileEntities {
    private static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITY_REGISTER = DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, Main.MODID);

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<TraderTileentityBase>> TRADER = BLOCK_ENTITY_REGISTER.register("trader",
            () -> BlockEntityType.Builder.<TraderTileentityBase>of((pos, state) -> new TraderTileentityBase(ModTileEntities.TRADER.get(), pos, state),
                    ModBlocks.TRADER.get()).build(null));

    public static void init(IEventBus eventBus) {
        BLOCK_ENTITY_REGISTER.register(eventBus);
    }
}
