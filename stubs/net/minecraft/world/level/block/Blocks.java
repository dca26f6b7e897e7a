// Stand-in for the host (net.minecraft.world.level.block.Blocks), written for this project; not the real host code.
package net.minecraft.world.level.block;

public class Blocks {
    protected Blocks() {
    }

    public static final Block f_49990_ = null;

    public static final Block f_49991_ = null;

    public static final Block f_49992_ = null;

    public static final Block f_49994_ = null;

    public static final Block f_50079_ = null;

    public static final Block f_50080_ = null;

    public static final Block f_50081_ = null;

    public static final Block f_50085_ = null;

    public static final Block f_50126_ = null;

    public static final Block f_50127_ = null;

    public static final Block f_50129_ = null;
}
