// Stand-in for the host (net.minecraft.core.registries.BuiltInRegistries), written for this project; not the real host code.
package net.minecraft.core.registries;

import net.minecraft.core.DefaultedRegistry;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

public class BuiltInRegistries {
    protected BuiltInRegistries() {
    }

    public static final DefaultedRegistry<EntityType<?>> f_256780_ = null;

    public static final DefaultedRegistry<Block> f_256975_ = null;

    public static final DefaultedRegistry<Item> f_257033_ = null;
}
