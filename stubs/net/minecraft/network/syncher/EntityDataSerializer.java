// Stand-in for the host (net.minecraft.network.syncher.EntityDataSerializer), written for this project; not the real host code.
package net.minecraft.network.syncher;

public interface EntityDataSerializer<T> {
}
