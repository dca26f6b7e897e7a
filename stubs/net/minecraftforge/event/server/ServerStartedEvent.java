// Stand-in for the host (net.minecraftforge.event.server.ServerStartedEvent), written for this project; not the real host code.
package net.minecraftforge.event.server;

import net.minecraft.server.MinecraftServer;

public class ServerStartedEvent extends ServerLifecycleEvent {
    public ServerStartedEvent(MinecraftServer server) {
        super(server);
    }
}
