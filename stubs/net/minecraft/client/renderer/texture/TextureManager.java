// Stand-in for the host (net.minecraft.client.renderer.texture.TextureManager), written for this project; not the real host code.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

public class TextureManager {
    public TextureManager() {
    }

    public void m_118495_(ResourceLocation p0, AbstractTexture p1) {
    }

    public void m_118513_(ResourceLocation p0) {
    }
}
