// Stand-in for the host (net.minecraft.core.Registry), written for this project; not the real host code.
package net.minecraft.core;

import java.util.Set;
import net.minecraft.resources.ResourceLocation;

public interface Registry<T> {
    ResourceLocation m_7981_(T value);

    /** get(id); null when absent. */
    T m_7745_(ResourceLocation id);

    /** containsKey(id). */
    boolean m_7804_(ResourceLocation id);

    /** keySet(). */
    Set<ResourceLocation> m_6566_();
}
