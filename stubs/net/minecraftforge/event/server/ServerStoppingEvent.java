// Stand-in for the host (net.minecraftforge.event.server.ServerStoppingEvent), written for this project; not the real host code.
package net.minecraftforge.event.server;

import net.minecraft.server.MinecraftServer;

public class ServerStoppingEvent extends ServerLifecycleEvent {
    public ServerStoppingEvent(MinecraftServer server) {
        super(server);
    }
}
