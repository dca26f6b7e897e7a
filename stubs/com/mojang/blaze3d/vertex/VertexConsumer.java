// Stand-in for the host (com.mojang.blaze3d.vertex.VertexConsumer), written for this project; not the real host code.
package com.mojang.blaze3d.vertex;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

public interface VertexConsumer {
    default VertexConsumer m_252939_(Matrix3f p0, float p1, float p2, float p3) {
        return null;
    }

    default VertexConsumer m_252986_(Matrix4f p0, float p1, float p2, float p3) {
        return null;
    }

    default void m_5752_() {
    }

    default VertexConsumer m_7421_(float p0, float p1) {
        return null;
    }

    default VertexConsumer m_85950_(float p0, float p1, float p2, float p3) {
        return null;
    }

    default VertexConsumer m_85969_(int p0) {
        return null;
    }

    default VertexConsumer m_86008_(int p0) {
        return null;
    }
}
