// Stand-in for the host (com.mojang.blaze3d.vertex.VertexConsumer), written for this project; not the real host code.
package com.mojang.blaze3d.vertex;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/**
 * Receives vertices one element at a time; m_5752_ (endVertex) closes each vertex. The element
 * setters keep nothing unless an implementation overrides them.
 */
public interface VertexConsumer {
    /** normal(matrix, x, y, z) */
    default VertexConsumer m_252939_(Matrix3f normalMatrix, float x, float y, float z) {
        return this;
    }

    /** vertex(matrix, x, y, z) */
    default VertexConsumer m_252986_(Matrix4f pose, float x, float y, float z) {
        return this;
    }

    /** endVertex() */
    default void m_5752_() {
    }

    /** uv(u, v) */
    default VertexConsumer m_7421_(float u, float v) {
        return this;
    }

    /** color(r, g, b, a) */
    default VertexConsumer m_85950_(float red, float green, float blue, float alpha) {
        return this;
    }

    /** uv2(packedLight) */
    default VertexConsumer m_85969_(int packedLight) {
        return this;
    }

    /** overlayCoords(packedOverlay) */
    default VertexConsumer m_86008_(int packedOverlay) {
        return this;
    }
}
