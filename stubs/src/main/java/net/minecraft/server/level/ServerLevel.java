// Stand-in for Minecraft 1.21.1 (the server's level): written from the mod's calls.
package net.minecraft.server.level;

import net.minecraft.world.level.Level;

public class ServerLevel extends Level {
    public ServerLevel() {
        super(false);
    }
}
