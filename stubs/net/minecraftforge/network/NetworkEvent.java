// Stand-in for the host (net.minecraftforge.network.NetworkEvent), written for this project; not the real host code.
package net.minecraftforge.network;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.eventbus.api.Event;

public class NetworkEvent extends Event {
    protected NetworkEvent() {
    }

    public static class Context {
        protected Context() {
        }

        public ServerPlayer getSender() {
            return null;
        }
    }
}
