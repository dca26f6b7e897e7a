// Stand-in for the host (net.minecraft.world.phys.AABB), written for this project; not the real host code.
package net.minecraft.world.phys;

import net.minecraft.core.BlockPos;

public class AABB {
    protected AABB() {
    }

    public AABB(BlockPos p0) {
    }

    public AABB m_82383_(Vec3 p0) {
        return null;
    }

    public AABB m_82400_(double p0) {
        return null;
    }
}
