// Stand-in for the host (net.minecraft.core.Holder), written for this project; not the real host code.
package net.minecraft.core;

import java.util.Optional;
import net.minecraft.resources.ResourceKey;

public interface Holder<T> {
    default Optional<ResourceKey<T>> m_203543_() {
        return null;
    }
}
