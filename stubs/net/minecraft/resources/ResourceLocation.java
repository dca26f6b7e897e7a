// Stand-in for the host (net.minecraft.resources.ResourceLocation), written for this project; not the real host code.
package net.minecraft.resources;

public class ResourceLocation {
    protected ResourceLocation() {
    }

    public static ResourceLocation fromNamespaceAndPath(String p0, String p1) {
        return null;
    }

    public String m_135815_() {
        return null;
    }
}
