// Stand-in for the host (net.minecraft.world.level.storage.LevelResource), written for this project; not the real host code.
package net.minecraft.world.level.storage;

public final class LevelResource {
    protected LevelResource() {
    }

    public static final LevelResource f_78182_ = null;
}
