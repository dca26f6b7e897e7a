// Stand-in for the host (net.minecraft.client.renderer.texture.AbstractTexture), written for this project; not the real host code.
package net.minecraft.client.renderer.texture;

public abstract class AbstractTexture {
    protected AbstractTexture() {
    }
}
