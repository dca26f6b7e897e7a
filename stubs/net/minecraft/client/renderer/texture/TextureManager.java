// Stand-in for the host (net.minecraft.client.renderer.texture.TextureManager), written for this project; not the real host code.
package net.minecraft.client.renderer.texture;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.resources.ResourceLocation;

/** The textures registered at run time, by location. */
public class TextureManager {
    private final Map<ResourceLocation, AbstractTexture> textures = new ConcurrentHashMap<>();

    public TextureManager() {
    }

    /** register(location, texture) */
    public void m_118495_(ResourceLocation location, AbstractTexture texture) {
        textures.put(location, texture);
    }

    /** release(location) */
    public void m_118513_(ResourceLocation location) {
        textures.remove(location);
    }

    /** Stand-in helper: the textures registered now. */
    public Map<ResourceLocation, AbstractTexture> registered() {
        return Map.copyOf(textures);
    }
}
