// Stand-in for the host (net.minecraftforge.eventbus.api.IEventBus), written for this project; not the real host code.
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

public interface IEventBus {
    default <T extends Event> void addListener(Consumer<T> p0) {
    }

    default boolean post(Event p0) {
        return false;
    }

    default void register(Object p0) {
    }
}
