// Stand-in for the host (com.mojang.math.Axis), written for this project; not the real host code.
package com.mojang.math;

import org.joml.Quaternionf;

/** A rotation axis: turns an angle into a quaternion about it. */
@FunctionalInterface
public interface Axis {
    /** ZP */
    Axis f_252403_ = radians -> new Quaternionf().rotationZ(radians);

    /** YP */
    Axis f_252436_ = radians -> new Quaternionf().rotationY(radians);

    /** XP */
    Axis f_252529_ = radians -> new Quaternionf().rotationX(radians);

    /** rotation(radians) */
    Quaternionf m_252961_(float radians);

    /** rotationDegrees(degrees) */
    default Quaternionf m_252977_(float degrees) {
        return m_252961_((float) Math.toRadians(degrees));
    }
}
