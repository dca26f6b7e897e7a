// Stand-in for the host (net.minecraft.world.phys.shapes.VoxelShape), written for this project; not the real host code.
package net.minecraft.world.phys.shapes;

public abstract class VoxelShape {
    protected VoxelShape() {
    }

    public boolean m_83281_() {
        return false;
    }
}
