// Stand-in for the host (net.minecraftforge.eventbus.api.IEventBus), written for this project; not the real host code.
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

public interface IEventBus {
    /** Adds a listener for the event type the consumer takes. */
    <T extends Event> void addListener(Consumer<T> listener);

    /** Runs the listeners of the event's type (and supertypes); true when it was cancelled. */
    boolean post(Event event);

    /** A Class registers its static @SubscribeEvent methods, any other object its instance ones. */
    void register(Object target);
}
