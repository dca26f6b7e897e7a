// Stand-in for the host (net.minecraft.client.renderer.RenderType), written for this project; not the real host code.
package net.minecraft.client.renderer;

import net.minecraft.resources.ResourceLocation;

public abstract class RenderType {
    protected RenderType() {
    }

    public static RenderType m_110458_(ResourceLocation p0) {
        return null;
    }
}
