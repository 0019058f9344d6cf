// Stand-in for NeoForge 21.1 (server tick events on the game bus): written from the mod's calls.
package net.neoforged.neoforge.event.tick;

import net.neoforged.bus.api.Event;

public abstract class ServerTickEvent extends Event {
    public static class Pre extends ServerTickEvent {
    }

    public static class Post extends ServerTickEvent {
    }
}
