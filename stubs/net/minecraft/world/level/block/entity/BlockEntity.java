// Stand-in for the host (net.minecraft.world.level.block.entity.BlockEntity), written for this project; not the real host code.
package net.minecraft.world.level.block.entity;

public abstract class BlockEntity {
    protected BlockEntity() {
    }
}
