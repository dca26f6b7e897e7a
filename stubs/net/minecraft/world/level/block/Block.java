// Stand-in for the host (net.minecraft.world.level.block.Block), written for this project; not the real host code.
package net.minecraft.world.level.block;

import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.state.BlockState;

public class Block implements ItemLike {
    /** Destroy time in seconds; negative = unbreakable. */
    public final float hardness;
    /** A full cube that entities collide with. */
    public final boolean solid;
    public final boolean fluid;
    private final BlockState defaultState;

    protected Block() {
        this(1.5F, true, false);
    }

    public Block(float hardness, boolean solid, boolean fluid) {
        this.hardness = hardness;
        this.solid = solid;
        this.fluid = fluid;
        this.defaultState = new BlockState(this, 0);
    }

    /** getId(state): the block's number times 16 plus its age. */
    public static int m_49956_(BlockState state) {
        return net.minecraft.core.registries.BuiltInRegistries.f_256975_.getId(state.m_60734_()) * 16 + state.age();
    }

    /** stateById(id): air for an unknown number. */
    public static BlockState m_49803_(int id) {
        Block block = net.minecraft.core.registries.BuiltInRegistries.f_256975_.byId(id >> 4);
        return block == null ? Blocks.AIR.m_49966_() : block.m_49966_().withAge(id & 15);
    }

    public BlockState m_49966_() {
        return defaultState;
    }

    @Override
    public net.minecraft.world.item.Item m_5456_() {
        net.minecraft.world.item.Item air = net.minecraft.world.item.Items.AIR;
        net.minecraft.world.item.Item item = net.minecraft.core.registries.BuiltInRegistries.f_257033_.m_7745_(
                net.minecraft.core.registries.BuiltInRegistries.f_256975_.m_7981_(this));
        return item == null ? air : item;
    }

    @Override
    public String toString() {
        return "Block{" + net.minecraft.core.registries.BuiltInRegistries.f_256975_.m_7981_(this) + "}";
    }
}
