// Stand-in for the host (net.minecraft.world.level.block.Block), written for this project; not the real host code.
package net.minecraft.world.level.block;

import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.state.BlockState;

public class Block implements ItemLike {
    protected Block() {
    }

    public BlockState m_49966_() {
        return null;
    }
}
