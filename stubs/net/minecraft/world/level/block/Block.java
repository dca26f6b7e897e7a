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

    public Block(float hardness, boolean solid, boolean fluid) {
        this.hardness = hardness;
        this.solid = solid;
        this.fluid = fluid;
        this.defaultState = new BlockState(this, 0);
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
