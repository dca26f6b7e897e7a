// Stand-in for the host (net.minecraft.core.DefaultedRegistry), written for this project; not the real host code.
package net.minecraft.core;

public interface DefaultedRegistry<T> extends Registry<T> {
}
