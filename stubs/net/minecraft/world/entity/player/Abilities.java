// Stand-in for the host (net.minecraft.world.entity.player.Abilities), written for this project; not the real host code.
package net.minecraft.world.entity.player;

public class Abilities {
    public Abilities() {
    }

    public boolean f_35937_;
}
