// Stand-in for the host (net.minecraft.resources.ResourceKey), written for this project; not the real host code.
package net.minecraft.resources;

import java.util.Objects;

/** An id inside a registry, e.g. registry minecraft:dimension, location minecraft:overworld. */
public class ResourceKey<T> {
    private final ResourceLocation registry;
    private final ResourceLocation location;

    protected ResourceKey() {
        this(new ResourceLocation("minecraft", "root"), new ResourceLocation("minecraft", ""));
    }

    /** Stand-in helper: the key of location in the registry named registry. */
    public ResourceKey(ResourceLocation registry, ResourceLocation location) {
        this.registry = Objects.requireNonNull(registry, "registry");
        this.location = Objects.requireNonNull(location, "location");
    }

    /** Stand-in helper: a key of location whose registry is not named (minecraft:root). */
    public static <T> ResourceKey<T> create(ResourceLocation location) {
        return new ResourceKey<>(new ResourceLocation("minecraft", "root"), location);
    }

    /** location() */
    public ResourceLocation m_135782_() {
        return location;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ResourceKey<?> that && registry.equals(that.registry) && location.equals(that.location);
    }

    @Override
    public int hashCode() {
        return 31 * registry.hashCode() + location.hashCode();
    }

    @Override
    public String toString() {
        return "ResourceKey[" + registry + " / " + location + "]";
    }
}
