// Stand-in for the host (net.minecraft.client.renderer.texture.OverlayTexture), written for this project; not the real host code.
package net.minecraft.client.renderer.texture;

public class OverlayTexture {
    protected OverlayTexture() {
    }

    public static final int f_118083_ = 655360;
}
