// Stand-in for the host (net.minecraft.util.RandomSource), written for this project; not the real host code.
package net.minecraft.util;

public interface RandomSource {
    default double m_188500_() {
        return 0.0D;
    }

    default float m_188501_() {
        return 0.0F;
    }
}
