// Stand-in for the host (com.shiroha.mmdskin.render.entity.MmdSkinRenderer), written for this project; not the real host code.
package com.shiroha.mmdskin.render.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.shiroha.mmdskin.model.runtime.ModelRequestKey;
import com.shiroha.mmdskin.render.bootstrap.ClientRenderRuntime;
import java.util.Locale;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import org.joml.Matrix4f;

/**
 * Draws an entity as one mmdskin model. The stand-in does not read the model: it draws a single
 * upright quad of the entity's height with the model's texture.
 */
public class MmdSkinRenderer<T extends Entity> extends EntityRenderer<T> {
    private final String modelName;

    protected MmdSkinRenderer() {
        this(null, "");
    }

    public MmdSkinRenderer(EntityRendererProvider.Context context, String modelName) {
        super(context);
        this.modelName = modelName;
    }

    @Override
    public void m_7392_(T entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource buffers, int packedLight) {
        if (ClientRenderRuntime.get().modelRepository().acquire(ModelRequestKey.mob(entity, modelName)) == null) {
            return;
        }
        VertexConsumer consumer = buffers.m_6299_(RenderType.m_110458_(m_5478_(entity)));
        Matrix4f pose = poseStack.m_85850_().m_252922_();
        float height = entity.m_20206_();
        consumer.m_252986_(pose, -0.5F, 0.0F, 0.0F).m_85969_(packedLight).m_5752_();
        consumer.m_252986_(pose, 0.5F, 0.0F, 0.0F).m_85969_(packedLight).m_5752_();
        consumer.m_252986_(pose, 0.5F, height, 0.0F).m_85969_(packedLight).m_5752_();
        consumer.m_252986_(pose, -0.5F, height, 0.0F).m_85969_(packedLight).m_5752_();
    }

    @Override
    public ResourceLocation m_5478_(T entity) {
        return new ResourceLocation("mmdskin", "model/" + modelName.toLowerCase(Locale.ROOT));
    }
}
