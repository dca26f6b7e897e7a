// Stand-in for the host (net.minecraft.world.level.block.state.BlockState), written for this project; not the real host code.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.shapes.VoxelShape;

/** A block with one property, its age (used by crops). */
public class BlockState {
    private final Block block;
    private final int age;

    public BlockState(Block block, int age) {
        this.block = block;
        this.age = age;
    }

    public int age() {
        return age;
    }

    public BlockState withAge(int newAge) {
        return newAge == age ? this : new BlockState(block, newAge);
    }

    public Block m_60734_() {
        return block;
    }

    /**
     * Ignores level, position and face; the game tests the state's shape on that face.
     */
    public boolean m_60783_(BlockGetter level, BlockPos pos, Direction face) {
        return block.solid;
    }

    /**
     * Only AIR counts here; in the game, cave and void air are air too.
     */
    public boolean m_60795_() {
        return block == Blocks.AIR;
    }

    public float m_60800_(BlockGetter level, BlockPos pos) {
        return block.hardness;
    }

    public VoxelShape m_60812_(BlockGetter level, BlockPos pos) {
        return block.solid ? VoxelShape.BLOCK : VoxelShape.EMPTY;
    }

    public FluidState m_60819_() {
        return block.fluid ? FluidState.FLOWING : FluidState.EMPTY;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BlockState s && s.block == block && s.age == age;
    }

    @Override
    public int hashCode() {
        return block.hashCode() * 31 + age;
    }
}
