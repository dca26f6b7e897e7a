// Stand-in for the host (net.minecraft.util.Mth), written for this project; not the real host code.
package net.minecraft.util;

public class Mth {
    protected Mth() {
    }

    public static float m_14036_(float p0, float p1, float p2) {
        return 0.0F;
    }

    public static int m_14045_(int p0, int p1, int p2) {
        return 0;
    }

    public static double m_14139_(double p0, double p1, double p2) {
        return 0.0D;
    }

    public static float m_14189_(float p0, float p1, float p2) {
        return 0.0F;
    }
}
