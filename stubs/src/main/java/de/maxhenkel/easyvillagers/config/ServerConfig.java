// Stand-in for Easy Villagers (its server config; only the values the mod reads, at their defaults): written from the mod's calls.
package de.maxhenkel.easyvillagers.config;

import net.neoforged.neoforge.common.ModConfigSpec;

public class ServerConfig {
    public final ModConfigSpec.IntValue traderMinRestockTime = new ModConfigSpec.IntValue(1200);
    public final ModConfigSpec.IntValue traderMaxRestockTime = new ModConfigSpec.IntValue(2400);
}
