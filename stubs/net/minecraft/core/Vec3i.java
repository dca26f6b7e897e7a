// Stand-in for the host (net.minecraft.core.Vec3i), written for this project; not the real host code.
package net.minecraft.core;

public class Vec3i {
    protected Vec3i() {
    }

    public double m_123331_(Vec3i p0) {
        return 0.0D;
    }

    public int m_123341_() {
        return 0;
    }

    public int m_123342_() {
        return 0;
    }

    public int m_123343_() {
        return 0;
    }

    public String m_123344_() {
        return null;
    }
}
