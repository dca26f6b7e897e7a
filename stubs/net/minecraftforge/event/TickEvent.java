// Stand-in for the host (net.minecraftforge.event.TickEvent), written for this project; not the real host code.
package net.minecraftforge.event;

import net.minecraft.server.MinecraftServer;
import net.minecraftforge.eventbus.api.Event;

public class TickEvent extends Event {
    protected TickEvent() {
    }

    public TickEvent.Phase phase;

    public enum Phase {
        END;
    }

    public static class ServerTickEvent extends TickEvent {
        protected ServerTickEvent() {
        }

        public MinecraftServer getServer() {
            return null;
        }
    }
}
