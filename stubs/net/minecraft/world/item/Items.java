// Stand-in for the host (net.minecraft.world.item.Items), written for this project; not the real host code.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/** A block item for each stand-in block that has one, and a few plain and food items. */
public class Items {
    protected Items() {
    }

    public static final Item AIR;
    public static final Item f_42000_;
    public static final Item BREAD = register("bread", new Item(new Item.Properties().food(new FoodProperties(5, 0.6F))));
    public static final Item APPLE = register("apple", new Item(new Item.Properties().food(new FoodProperties(4, 0.3F))));
    public static final Item COOKED_BEEF = register("cooked_beef", new Item(new Item.Properties().food(new FoodProperties(8, 0.8F))));
    public static final Item GOLDEN_APPLE = register("golden_apple", new Item(new Item.Properties().food(
            new FoodProperties(4, 1.2F).effect(new MobEffectInstance(MobEffect.REGENERATION, 100), 1.0F))));
    public static final Item ROTTEN_FLESH = register("rotten_flesh", new Item(new Item.Properties().food(
            new FoodProperties(4, 0.1F).effect(new MobEffectInstance(MobEffect.POISON, 600), 0.8F))));
    public static final Item WHEAT_SEEDS = register("wheat_seeds", new Item(new Item.Properties()));
    public static final Item WHEAT_ITEM = register("wheat", new Item(new Item.Properties()));
    public static final Item CARROT = register("carrot", new Item(new Item.Properties().food(new FoodProperties(3, 0.6F))));
    public static final Item DIAMOND = register("diamond", new Item(new Item.Properties()));
    public static final Item IRON_INGOT = register("iron_ingot", new Item(new Item.Properties()));
    public static final Item STICK = register("stick", new Item(new Item.Properties()));

    static {
        Item air = null;
        Block first = Blocks.AIR;
        for (ResourceLocation id : BuiltInRegistries.f_256975_.m_6566_()) {
            Block block = BuiltInRegistries.f_256975_.m_7745_(id);
            if (block == Blocks.WHEAT || block == Blocks.CARROTS || block.fluid) {
                continue;
            }
            Item item = BuiltInRegistries.f_257033_.register(id, new Item(new Item.Properties(), block));
            if (block == Blocks.AIR) {
                air = item;
            }
        }
        AIR = air;
        f_42000_ = Blocks.f_50081_.m_5456_();
    }

    private static Item register(String id, Item item) {
        return BuiltInRegistries.f_257033_.register(ResourceLocation.fromNamespaceAndPath("minecraft", id), item);
    }
}
