// Stand-in for the host (net.minecraftforge.network.NetworkEvent), written for this project; not the real host code.
package net.minecraftforge.network;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.eventbus.api.Event;

public class NetworkEvent extends Event {
    protected NetworkEvent() {
    }

    public static class Context {
        private final ServerPlayer sender;

        protected Context() {
            this(null);
        }

        /** @param sender the player a server-bound message came from; null for client-bound ones */
        public Context(ServerPlayer sender) {
            this.sender = sender;
        }

        public ServerPlayer getSender() {
            return sender;
        }
    }
}
