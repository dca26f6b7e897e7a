// Stand-in for the host (net.minecraft.client.renderer.MultiBufferSource), written for this project; not the real host code.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

public interface MultiBufferSource {
    default VertexConsumer m_6299_(RenderType p0) {
        return null;
    }
}
