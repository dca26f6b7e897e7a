// Stand-in for the host (net.minecraft.network.syncher.EntityDataAccessor), written for this project; not the real host code.
package net.minecraft.network.syncher;

public class EntityDataAccessor<T> {
    protected EntityDataAccessor() {
    }
}
