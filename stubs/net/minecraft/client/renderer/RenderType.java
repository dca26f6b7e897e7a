// Stand-in for the host (net.minecraft.client.renderer.RenderType), written for this project; not the real host code.
package net.minecraft.client.renderer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.resources.ResourceLocation;

/** How a batch of vertices is drawn; the stand-in keeps its name and texture. One instance per name and texture. */
public abstract class RenderType {
    private static final Map<String, RenderType> TYPES = new ConcurrentHashMap<>();

    private final String name;
    private final ResourceLocation texture;

    protected RenderType() {
        this("none", null);
    }

    private RenderType(String name, ResourceLocation texture) {
        this.name = name;
        this.texture = texture;
    }

    /** entityCutoutNoCull(texture) */
    public static RenderType m_110458_(ResourceLocation texture) {
        return of("entity_cutout_no_cull", texture);
    }

    /** Stand-in helper (the host's text(texture)): glyphs of a font. */
    public static RenderType text(ResourceLocation texture) {
        return of("text", texture);
    }

    private static RenderType of(String name, ResourceLocation texture) {
        return TYPES.computeIfAbsent(name + "|" + texture, key -> new RenderType(name, texture) {
        });
    }

    /** Stand-in helper: the kind of batch, e.g. "entity_cutout_no_cull". */
    public String name() {
        return name;
    }

    /** Stand-in helper: the texture drawn with, or null. */
    public ResourceLocation texture() {
        return texture;
    }

    @Override
    public String toString() {
        return name + "(" + texture + ")";
    }
}
