// Stand-in for the host (net.minecraftforge.registries.IForgeRegistry), written for this project; not the real host code.
package net.minecraftforge.registries;

import net.minecraft.resources.ResourceLocation;

/** A registry of one kind of game object, keyed by id. */
public interface IForgeRegistry<V> {
    void register(ResourceLocation key, V value);
}
