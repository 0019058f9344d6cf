// Stand-in for Minecraft 1.21.1 (the integrated game's two players, one per side): glue that the connection and the console use.
package standin;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public final class Game {
    public static ServerPlayer serverPlayer;
    public static Player clientPlayer;

    private Game() {
    }
}
