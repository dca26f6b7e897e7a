// Stand-in for the host (com.shiroha.mmdskin.render.entity.MmdSkinRenderer), written for this project; not the real host code.
package com.shiroha.mmdskin.render.entity;

import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.world.entity.Entity;

public class MmdSkinRenderer<T extends Entity> extends EntityRenderer<T> {
    protected MmdSkinRenderer() {
    }

    public MmdSkinRenderer(EntityRendererProvider.Context p0, String p1) {
    }
}
