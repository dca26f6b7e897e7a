// Stand-in for the host (net.minecraft.world.entity.MobCategory), written for this project; not the real host code.
package net.minecraft.world.entity;

/** The spawning group an entity type belongs to. */
public enum MobCategory {
    MONSTER,
    CREATURE,
    AMBIENT,
    WATER_CREATURE,
    MISC;
}
