// Stand-in for the host (net.minecraft.world.level.material.FluidState), written for this project; not the real host code.
package net.minecraft.world.level.material;

public final class FluidState {
    protected FluidState() {
    }

    public boolean m_76178_() {
        return false;
    }
}
