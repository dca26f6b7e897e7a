// Stand-in for the host (net.minecraft.world.level.biome.Biome), written for this project; not the real host code.
package net.minecraft.world.level.biome;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class Biome {
    /** The one biome of the stand-in's flat world. */
    public static final Holder<Biome> PLAINS = Holder.of(ResourceKey.create(ResourceLocation.fromNamespaceAndPath("minecraft", "plains")));

    private Biome() {
    }
}
