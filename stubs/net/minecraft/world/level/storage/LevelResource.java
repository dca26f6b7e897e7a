// Stand-in for the host (net.minecraft.world.level.storage.LevelResource), written for this project; not the real host code.
package net.minecraft.world.level.storage;

public final class LevelResource {
    private final String id;

    public LevelResource(String id) {
        this.id = id;
    }

    public static final LevelResource f_78182_ = new LevelResource(".");

    public String id() {
        return id;
    }
}
