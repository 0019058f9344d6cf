// Stand-in for Easy Villagers (the mod's entry point: registers its villager item, Trader and tab): written from the mod's calls.
package de.maxhenkel.easyvillagers;

import de.maxhenkel.easyvillagers.blocks.ModBlocks;
import de.maxhenkel.easyvillagers.blocks.tileentity.ModTileEntities;
import de.maxhenkel.easyvillagers.config.ServerConfig;
import de.maxhenkel.easyvillagers.items.ModItems;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;

@Mod(Main.MODID)
public class Main {
    public static final String MODID = "easy_villagers";
    public static ServerConfig SERVER_CONFIG = new ServerConfig();

    public Main(IEventBus eventBus) {
        ModBlocks.init(eventBus);
        ModItems.init(eventBus);
        ModTileEntities.init(eventBus);
        ModCreativeTabs.init(eventBus);
    }
}
