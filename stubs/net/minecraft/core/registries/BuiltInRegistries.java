// Stand-in for the host (net.minecraft.core.registries.BuiltInRegistries), written for this project; not the real host code.
package net.minecraft.core.registries;

import net.minecraft.core.MappedRegistry;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

public class BuiltInRegistries {
    protected BuiltInRegistries() {
    }

    public static final MappedRegistry<EntityType<?>> f_256780_ = new MappedRegistry<>();

    public static final MappedRegistry<Block> f_256975_ = new MappedRegistry<>();

    public static final MappedRegistry<Item> f_257033_ = new MappedRegistry<>();
}
