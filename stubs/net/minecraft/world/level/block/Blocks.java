// Stand-in for the host (net.minecraft.world.level.block.Blocks), written for this project; not the real host code.
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/** A small set of vanilla blocks, registered under their ids. */
public class Blocks {
    protected Blocks() {
    }

    public static final Block AIR = register("air", new Block(0.0F, false, false));
    public static final Block STONE = register("stone", new Block(1.5F, true, false));
    public static final Block GRASS_BLOCK = register("grass_block", new Block(0.6F, true, false));
    public static final Block DIRT = register("dirt", new Block(0.5F, true, false));
    /**
     * Real farmland is 15/16 of a block tall, not a full cube; this stub flags it solid like the
     * full blocks.
     */
    public static final Block FARMLAND = register("farmland", new Block(0.6F, true, false));
    public static final Block BEDROCK = register("bedrock", new Block(-1.0F, true, false));
    public static final Block COBBLESTONE = register("cobblestone", new Block(2.0F, true, false));
    public static final Block OAK_PLANKS = register("oak_planks", new Block(2.0F, true, false));
    public static final Block OAK_LOG = register("oak_log", new Block(2.0F, true, false));
    public static final Block GLASS = register("glass", new Block(0.3F, true, false));
    public static final Block BRICKS = register("bricks", new Block(2.0F, true, false));
    public static final Block STONE_BRICKS = register("stone_bricks", new Block(1.5F, true, false));
    public static final Block SANDSTONE = register("sandstone", new Block(0.8F, true, false));
    public static final Block COAL_ORE = register("coal_ore", new Block(3.0F, true, false));
    public static final Block IRON_ORE = register("iron_ore", new Block(3.0F, true, false));
    public static final Block DEEPSLATE_IRON_ORE = register("deepslate_iron_ore", new Block(4.5F, true, false));
    public static final Block DIAMOND_ORE = register("diamond_ore", new Block(3.0F, true, false));
    public static final Block WHEAT = register("wheat", new CropBlock());
    public static final Block CARROTS = register("carrots", new CropBlock());
    public static final Block f_49990_ = register("water", new Block(100.0F, false, true));
    public static final Block f_49991_ = register("lava", new Block(100.0F, false, true));
    /**
     * Real sand and gravel fall when nothing holds them up; in this stub they are plain blocks
     * that stay in place.
     */
    public static final Block f_49992_ = register("sand", new Block(0.5F, true, false));
    public static final Block f_49994_ = register("gravel", new Block(0.6F, true, false));
    public static final Block f_50079_ = register("mossy_cobblestone", new Block(2.0F, true, false));
    public static final Block f_50080_ = register("obsidian", new Block(50.0F, true, false));
    public static final Block f_50081_ = register("torch", new Block(0.0F, false, false));
    public static final Block f_50085_ = register("spawner", new Block(5.0F, true, false));
    public static final Block f_50126_ = register("ice", new Block(0.5F, true, false));
    public static final Block f_50127_ = register("snow_block", new Block(0.2F, true, false));
    public static final Block f_50129_ = register("clay", new Block(0.6F, true, false));

    private static Block register(String id, Block block) {
        return BuiltInRegistries.f_256975_.register(ResourceLocation.fromNamespaceAndPath("minecraft", id), block);
    }
}
