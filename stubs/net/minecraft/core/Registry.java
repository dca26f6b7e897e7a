// Stand-in for the host (net.minecraft.core.Registry), written for this project; not the real host code.
package net.minecraft.core;

import net.minecraft.resources.ResourceLocation;

public interface Registry<T> {
    default ResourceLocation m_7981_(T p0) {
        return null;
    }
}
