// Stand-in for Easy Villagers (its blocks): written from the mod's calls.
package de.maxhenkel.easyvillagers.blocks;

import de.maxhenkel.easyvillagers.Main;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.Block;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModBlocks {
    private static final DeferredRegister<Block> BLOCK_REGISTER = DeferredRegister.create(Registries.BLOCK, Main.MODID);

    /**
     * Only the Trader is registered here, while Easy Villagers registers its other blocks too.
     */
    public static final DeferredHolder<Block, TraderBlock> TRADER = BLOCK_REGISTER.register("trader", TraderBlock::new);

    public static void init(IEventBus eventBus) {
        BLOCK_REGISTER.register(eventBus);
    }
}
