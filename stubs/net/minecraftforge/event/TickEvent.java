// Stand-in for the host (net.minecraftforge.event.TickEvent), written for this project; not the real host code.
package net.minecraftforge.event;

import net.minecraft.server.MinecraftServer;
import net.minecraftforge.eventbus.api.Event;

public class TickEvent extends Event {
    public TickEvent.Phase phase;

    protected TickEvent(TickEvent.Phase phase) {
        this.phase = phase;
    }

    public enum Phase {
        START, END;
    }

    public static class ServerTickEvent extends TickEvent {
        private final MinecraftServer server;

        public ServerTickEvent(TickEvent.Phase phase, MinecraftServer server) {
            super(phase);
            this.server = server;
        }

        public MinecraftServer getServer() {
            return server;
        }
    }

    /** Forge bus: START before and END after each client tick. */
    public static class ClientTickEvent extends TickEvent {
        public ClientTickEvent(TickEvent.Phase phase) {
            super(phase);
        }
    }
}
