package com.veldazo.customsoul.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.veldazo.customsoul.api.avatar.AvatarInstance;
import com.veldazo.customsoul.avatar.GeoAvatarInstance;
import com.veldazo.customsoul.avatar.PlayerAvatarInstance;
import com.veldazo.customsoul.client.avatar.AvatarClientCache;
import com.veldazo.customsoul.client.avatar.GeoAvatarRenderer;
import com.veldazo.customsoul.client.avatar.MmdRenderBudget;
import com.veldazo.customsoul.client.avatar.MmdSkinBridge;
import com.veldazo.customsoul.client.screen.UiKit;
import com.veldazo.customsoul.entity.AgentEntity;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/**
 * Draws an agent by its avatar id: an mmdskin model (mmdskin: and local: ids) while the render
 * budget allows it and the model is ready, a block-model avatar from a character pack, or else a
 * humanoid body, wearing the player skin for a player avatar and a blank texture otherwise. The
 * latest reply is drawn above the name tag, the same way the name tag is.
 */
public final class AgentRenderer extends EntityRenderer<AgentEntity> {
    /**
     * Blank placeholder for the default look: the plain white texture the avatar code already
     * falls back to (MmdTextureCache).
     */
    private static final ResourceLocation BLANK_TEXTURE = ResourceLocation.fromNamespaceAndPath("minecraft", "textures/block/white_concrete.png");
    /** The bubble wraps at this width (font pixels) and shows at most this many lines. */
    private static final int BUBBLE_WIDTH = 200;
    private static final int BUBBLE_LINES = 4;
    /** One name tag line is 10 font pixels at the name tag scale of 0.025 blocks per pixel. */
    private static final float BUBBLE_LINE_HEIGHT = 0.25F;

    private final HumanoidModel<AgentEntity> humanoid;

    public AgentRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.humanoid = new HumanoidModel<>(context.m_174023_(ModelLayers.f_171162_));
        // Only the first context is kept by the bridge; it does nothing without mmdskin.
        MmdSkinBridge.initialize(context);
    }

    @Override
    public void m_7392_(AgentEntity entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource buffers, int packedLight) {
        String avatarId = entity.getAvatarId();
        if (MmdSkinBridge.handles(avatarId)) {
            // mmdskin ids are not character packs, so the avatar cache is not asked for them.
            if (!renderMmd(entity, entityYaw, partialTick, poseStack, buffers, packedLight)) {
                renderHumanoid(entity, entityYaw, BLANK_TEXTURE, poseStack, buffers, packedLight);
            }
        } else {
            AvatarInstance avatar = AvatarClientCache.ready(avatarId).orElse(null);
            if (avatar instanceof GeoAvatarInstance geo) {
                GeoAvatarRenderer.render(entity, geo, entityYaw, poseStack, buffers, packedLight);
            } else {
                renderHumanoid(entity, entityYaw, texture(avatar), poseStack, buffers, packedLight);
            }
        }
        renderBubble(entity, poseStack, buffers, packedLight);
        // The name tag.
        super.m_7392_(entity, entityYaw, partialTick, poseStack, buffers, packedLight);
    }

    @Override
    public ResourceLocation m_5478_(AgentEntity entity) {
        return texture(AvatarClientCache.ready(entity.getAvatarId()).orElse(null));
    }

    private static boolean renderMmd(AgentEntity entity, float entityYaw, float partialTick, PoseStack poseStack,
                                     MultiBufferSource buffers, int packedLight) {
        return MmdRenderBudget.allows(entity)
                && MmdSkinBridge.isModelReady(entity)
                && MmdSkinBridge.render(entity, entityYaw, partialTick, poseStack, buffers, packedLight);
    }

    private void renderHumanoid(AgentEntity entity, float entityYaw, ResourceLocation texture, PoseStack poseStack,
                                MultiBufferSource buffers, int packedLight) {
        float scale = entity.getAvatarScale();
        poseStack.m_85836_();
        poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0F - entityYaw));
        // Model space has y pointing down and the feet 24 pixels below its origin.
        poseStack.m_85841_(-scale, -scale, scale);
        poseStack.m_252880_(0.0F, -1.501F, 0.0F);
        humanoid.m_7695_(poseStack, buffers.m_6299_(RenderType.m_110458_(texture)), packedLight, OverlayTexture.f_118083_,
                1.0F, 1.0F, 1.0F, 1.0F);
        poseStack.m_85849_();
    }

    /**
     * A player avatar wears the default skin the named player would get offline; everything else
     * that is drawn as a humanoid wears the blank texture.
     */
    private static ResourceLocation texture(AvatarInstance avatar) {
        if (avatar instanceof PlayerAvatarInstance player && player.definition().playerName() != null) {
            UUID offline = UUID.nameUUIDFromBytes(("OfflinePlayer:" + player.definition().playerName()).getBytes(StandardCharsets.UTF_8));
            return DefaultPlayerSkin.m_118627_(offline);
        }
        return BLANK_TEXTURE;
    }

    private void renderBubble(AgentEntity entity, PoseStack poseStack, MultiBufferSource buffers, int packedLight) {
        if (!entity.isReplyVisible()) {
            return;
        }
        List<String> lines = bubbleLines(entity.getLatestReply());
        poseStack.m_85836_();
        // The first line goes highest; the last sits one line above the name tag.
        poseStack.m_252880_(0.0F, BUBBLE_LINE_HEIGHT * lines.size(), 0.0F);
        for (String line : lines) {
            m_7649_(entity, Component.m_237113_(line), poseStack, buffers, packedLight);
            poseStack.m_252880_(0.0F, -BUBBLE_LINE_HEIGHT, 0.0F);
        }
        poseStack.m_85849_();
    }

    /** Cuts the reply into lines that fit the bubble; what does not fit in the last line ends in "...". */
    private static List<String> bubbleLines(String reply) {
        Font font = Minecraft.m_91087_().f_91062_;
        List<String> lines = new ArrayList<>();
        String rest = reply.strip();
        while (lines.size() < BUBBLE_LINES - 1 && font.m_92895_(rest) > BUBBLE_WIDTH) {
            String line = font.m_92834_(rest, BUBBLE_WIDTH);
            int space = line.lastIndexOf(' ');
            // Breaks at the last space that fits, or mid-word when there is none.
            if (space > 0) {
                line = line.substring(0, space);
            }
            lines.add(line);
            rest = rest.substring(line.length()).strip();
        }
        lines.add(UiKit.ellipsize(font, rest, BUBBLE_WIDTH));
        return lines;
    }
}
