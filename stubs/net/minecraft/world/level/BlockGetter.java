// Stand-in for the host (net.minecraft.world.level.BlockGetter), written for this project; not the real host code.
package net.minecraft.world.level;

public interface BlockGetter {
}
