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
    public static final Item BREAD = register("bread", food(new FoodProperties.Builder().m_38760_(5)));
    public static final Item APPLE = register("apple", food(new FoodProperties.Builder().m_38760_(4)));
    public static final Item COOKED_BEEF = register("cooked_beef", food(new FoodProperties.Builder().m_38760_(8)));
    /**
     * The real golden apple also gives absorption along with regeneration.
     */
    public static final Item GOLDEN_APPLE = register("golden_apple", food(new FoodProperties.Builder().m_38760_(4)
            .m_38762_(new MobEffectInstance(MobEffect.REGENERATION, 100), 1.0F)));
    /**
     * Real rotten flesh gives hunger, not poison, with the same 600 ticks and 0.8 chance.
     */
    public static final Item ROTTEN_FLESH = register("rotten_flesh", food(new FoodProperties.Builder().m_38760_(4)
            .m_38762_(new MobEffectInstance(MobEffect.POISON, 600), 0.8F)));
    /**
     * Real wheat seeds and real carrots plant their crop block; in this stub they are items that
     * place nothing.
     */
    public static final Item WHEAT_SEEDS = register("wheat_seeds", new Item(new Item.Properties()));
    public static final Item WHEAT_ITEM = register("wheat", new Item(new Item.Properties()));
    public static final Item CARROT = register("carrot", food(new FoodProperties.Builder().m_38760_(3)));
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

    private static Item food(FoodProperties.Builder food) {
        return new Item(new Item.Properties().m_41489_(food.m_38767_()));
    }

    private static Item register(String id, Item item) {
        return BuiltInRegistries.f_257033_.register(ResourceLocation.fromNamespaceAndPath("minecraft", id), item);
    }
}
