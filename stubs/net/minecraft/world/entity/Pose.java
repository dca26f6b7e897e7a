// Stand-in for the host (net.minecraft.world.entity.Pose), written for this project; not the real host code.
package net.minecraft.world.entity;

public enum Pose {
    STANDING;
}
