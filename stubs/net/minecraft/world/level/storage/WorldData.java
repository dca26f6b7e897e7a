// Stand-in for the host (net.minecraft.world.level.storage.WorldData), written for this project; not the real host code.
package net.minecraft.world.level.storage;

public interface WorldData {
    String m_5462_();
}
