// Stand-in for the host (net.minecraft.client.model.Model), written for this project; not the real host code.
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

/** Something that writes itself into a vertex buffer. */
public abstract class Model {
    protected Model() {
    }

    /** renderToBuffer(poseStack, consumer, light, overlay, red, green, blue, alpha) */
    public abstract void m_7695_(PoseStack poseStack, VertexConsumer consumer, int packedLight, int packedOverlay,
                                 float red, float green, float blue, float alpha);
}
