// Stand-in for the host (net.minecraft.world.level.block.CropBlock), written for this project; not the real host code.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;

public class CropBlock extends Block {
    public static final int MAX_AGE = 7;

    public CropBlock() {
        super(0.0F, false, false);
    }

    public boolean m_52307_(BlockState state) {
        return state.age() >= MAX_AGE;
    }
}
