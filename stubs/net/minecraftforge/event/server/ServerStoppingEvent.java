// Stand-in for the host (net.minecraftforge.event.server.ServerStoppingEvent), written for this project; not the real host code.
package net.minecraftforge.event.server;

public class ServerStoppingEvent extends ServerLifecycleEvent {
    protected ServerStoppingEvent() {
    }
}
