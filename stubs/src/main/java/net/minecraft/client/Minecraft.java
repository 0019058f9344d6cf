// Stand-in for Minecraft 1.21.1 (the client: player, level, open screen): written from the mod's calls.
package net.minecraft.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();
    public LocalPlayer player;
    public ClientLevel level;
    public MultiPlayerGameMode gameMode;
    public Screen screen;
    public final Font font = new Font();

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    public ClientPacketListener getConnection() {
        return player == null ? null : player.connection;
    }

    public void setScreen(Screen screen) {
        if (this.screen != null && this.screen != screen) {
            this.screen.removed();
        }
        this.screen = screen;
        if (screen != null) {
            // Screens get a fixed 640 by 480 here, unlike Minecraft, which passes the window's
            // scaled GUI size.
            screen.init(this, GuiGraphics.WIDTH, GuiGraphics.HEIGHT);
        }
    }

    /** The client's part of a game tick. */
    public void tick() {
        // Only the screen ticks here, unlike Minecraft.
        if (screen != null) {
            screen.tick();
        }
    }
}
