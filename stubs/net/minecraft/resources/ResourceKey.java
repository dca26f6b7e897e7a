// Stand-in for the host (net.minecraft.resources.ResourceKey), written for this project; not the real host code.
package net.minecraft.resources;

public class ResourceKey<T> {
    protected ResourceKey() {
    }

    public ResourceLocation m_135782_() {
        return null;
    }
}
