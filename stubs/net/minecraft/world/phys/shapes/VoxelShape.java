// Stand-in for the host (net.minecraft.world.phys.shapes.VoxelShape), written for this project; not the real host code.
package net.minecraft.world.phys.shapes;

public abstract class VoxelShape {
    public static final VoxelShape EMPTY = new VoxelShape(true) { };
    public static final VoxelShape BLOCK = new VoxelShape(false) { };

    private final boolean empty;

    protected VoxelShape(boolean empty) {
        this.empty = empty;
    }

    public boolean m_83281_() {
        return empty;
    }
}
