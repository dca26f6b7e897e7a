// Stand-in for the host (net.minecraft.client.renderer.texture.DynamicTexture), written for this project; not the real host code.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

/** A texture made from an image in memory. */
public class DynamicTexture extends AbstractTexture {
    private final NativeImage pixels;

    protected DynamicTexture() {
        this(null);
    }

    public DynamicTexture(NativeImage pixels) {
        this.pixels = pixels;
    }

    /** Stand-in helper: the image, or null. */
    public NativeImage pixels() {
        return pixels;
    }
}
