// Stand-in for the host (net.minecraft.client.renderer.texture.DynamicTexture), written for this project; not the real host code.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

/** A texture made from an image in memory. */
public class DynamicTexture extends AbstractTexture {
    public DynamicTexture(NativeImage pixels) {
    }
}
