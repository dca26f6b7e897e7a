package com.veldazo.customsoul.api.avatar;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;

/**
 * Render callback owned by an {@link AvatarInstance}.
 *
 * <p>Callers provide only vanilla pose stack and buffer inputs. Native renderer
 * objects stay behind this boundary.</p>
 */
@FunctionalInterface
public interface AvatarRenderer {
    /**
     * partialTick interpolates between game ticks; packedLight carries block and sky light packed
     * into one int.
     */
    void render(PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, float partialTick);
}
