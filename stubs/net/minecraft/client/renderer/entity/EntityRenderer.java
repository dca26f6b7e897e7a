// Stand-in for the host (net.minecraft.client.renderer.entity.EntityRenderer), written for this project; not the real host code.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

/** Draws one kind of entity. The base render draws only the name tag, when the name is shown. */
public abstract class EntityRenderer<T extends Entity> {
    private static final double NAME_TAG_RANGE = 64.0D;

    private final Font font;

    protected EntityRenderer() {
        this(null);
    }

    protected EntityRenderer(EntityRendererProvider.Context context) {
        this.font = context == null ? Minecraft.m_91087_().f_91062_ : context.font();
    }

    /** render(entity, entityYaw, partialTick, poseStack, buffers, packedLight) */
    public void m_7392_(T entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource buffers, int packedLight) {
        if (m_6512_(entity)) {
            Component name = entity.getCustomName();
            m_7649_(entity, name, poseStack, buffers, packedLight);
        }
    }

    /** getTextureLocation(entity) */
    public abstract ResourceLocation m_5478_(T entity);

    /** shouldShowName(entity): a custom name that is set to be visible. */
    protected boolean m_6512_(T entity) {
        return entity.isCustomNameVisible() && entity.getCustomName() != null;
    }

    /**
     * renderNameTag(entity, text, poseStack, buffers, packedLight): the text centred half a block
     * above the entity, facing the camera, when the camera is within 64 blocks.
     */
    protected void m_7649_(T entity, Component text, PoseStack poseStack, MultiBufferSource buffers, int packedLight) {
        Entity camera = Minecraft.m_91087_().m_91288_();
        if (camera != null && camera.m_20280_(entity) > NAME_TAG_RANGE * NAME_TAG_RANGE) {
            return;
        }
        String value = text.getString();
        poseStack.m_85836_();
        poseStack.m_252880_(0.0F, entity.m_20206_() + 0.5F, 0.0F);
        poseStack.m_85841_(-0.025F, -0.025F, 0.025F);
        font.drawInBatch(value, -font.m_92895_(value) / 2.0F, 0.0F, poseStack.m_85850_().m_252922_(), buffers, packedLight);
        poseStack.m_85849_();
    }
}
