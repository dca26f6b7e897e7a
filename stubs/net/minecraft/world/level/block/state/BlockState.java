// Stand-in for the host (net.minecraft.world.level.block.state.BlockState), written for this project; not the real host code.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.shapes.VoxelShape;

public class BlockState {
    protected BlockState() {
    }

    public Block m_60734_() {
        return null;
    }

    public boolean m_60783_(BlockGetter p0, BlockPos p1, Direction p2) {
        return false;
    }

    public boolean m_60795_() {
        return false;
    }

    public float m_60800_(BlockGetter p0, BlockPos p1) {
        return 0.0F;
    }

    public VoxelShape m_60812_(BlockGetter p0, BlockPos p1) {
        return null;
    }

    public FluidState m_60819_() {
        return null;
    }
}
