// Stand-in for the host (net.minecraftforge.eventbus.api.Event), written for this project; not the real host code.
package net.minecraftforge.eventbus.api;

public class Event {
    public Event() {
    }
}
