// Stand-in for the host (net.minecraft.nbt.Tag), written for this project; not the real host code.
package net.minecraft.nbt;

public interface Tag {
    default String m_7916_() {
        return null;
    }
}
