// Stand-in for the host (com.mojang.math.Axis), written for this project; not the real host code.
package com.mojang.math;

import org.joml.Quaternionf;

public interface Axis {
    Axis f_252403_ = null;

    Axis f_252436_ = null;

    Axis f_252529_ = null;

    default Quaternionf m_252977_(float p0) {
        return null;
    }
}
