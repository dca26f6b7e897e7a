// Stand-in for the host (net.minecraft.world.phys.Vec3), written for this project; not the real host code.
package net.minecraft.world.phys;

import net.minecraft.core.Position;
import net.minecraft.core.Vec3i;

public class Vec3 implements Position {
    protected Vec3() {
    }

    public Vec3(double p0, double p1, double p2) {
    }

    public double f_82479_;

    public double f_82480_;

    public double f_82481_;

    public double m_165925_() {
        return 0.0D;
    }

    public static Vec3 m_82539_(Vec3i p0) {
        return null;
    }

    public Vec3 m_82546_(Vec3 p0) {
        return null;
    }

    public double m_82554_(Vec3 p0) {
        return 0.0D;
    }

    public double m_82557_(Vec3 p0) {
        return 0.0D;
    }
}
