// Stand-in for the host (net.minecraftforge.event.server.ServerStartedEvent), written for this project; not the real host code.
package net.minecraftforge.event.server;

public class ServerStartedEvent extends ServerLifecycleEvent {
    protected ServerStartedEvent() {
    }
}
