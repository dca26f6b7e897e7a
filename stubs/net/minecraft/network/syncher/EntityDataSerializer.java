// Stand-in for the host (net.minecraft.network.syncher.EntityDataSerializer), written for this project; not the real host code.
package net.minecraft.network.syncher;

/** The type of a synced value; client and server share one process here, so values are not encoded. */
public interface EntityDataSerializer<T> {
}
