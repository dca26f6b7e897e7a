// Stand-in for the host (net.minecraft.world.entity.SpawnGroupData), written for this project; not the real host code.
package net.minecraft.world.entity;

public interface SpawnGroupData {
}
