// Stand-in for the host (net.minecraft.world.DifficultyInstance), written for this project; not the real host code.
package net.minecraft.world;

public class DifficultyInstance {
    public DifficultyInstance() {
    }
}
