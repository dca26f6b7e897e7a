// Stand-in for the host (net.minecraft.client.renderer.entity.EntityRenderer), written for this project; not the real host code.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.Entity;

public abstract class EntityRenderer<T extends Entity> {
    protected EntityRenderer() {
    }

    public void m_7392_(T p0, float p1, float p2, PoseStack p3, MultiBufferSource p4, int p5) {
    }
}
