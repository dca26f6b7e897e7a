// Stand-in for the host (net.minecraft.world.level.biome.Biome), written for this project; not the real host code.
package net.minecraft.world.level.biome;

public final class Biome {
    protected Biome() {
    }
}
