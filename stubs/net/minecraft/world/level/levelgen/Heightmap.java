// Stand-in for the host (net.minecraft.world.level.levelgen.Heightmap), written for this project; not the real host code.
package net.minecraft.world.level.levelgen;

public class Heightmap {
    protected Heightmap() {
    }

    public enum Types {
        MOTION_BLOCKING_NO_LEAVES;
    }
}
