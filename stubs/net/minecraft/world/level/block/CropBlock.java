// Stand-in for the host (net.minecraft.world.level.block.CropBlock), written for this project; not the real host code.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;

public class CropBlock extends Block {
    protected CropBlock() {
    }

    public boolean m_52307_(BlockState p0) {
        return false;
    }
}
