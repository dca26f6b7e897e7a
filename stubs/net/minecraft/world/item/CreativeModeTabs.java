// Stand-in for the host (net.minecraft.world.item.CreativeModeTabs), written for this project; not the real host code.
package net.minecraft.world.item;

import java.util.List;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** The keys of the vanilla creative tabs that hold items. */
public class CreativeModeTabs {
    public static final ResourceKey<CreativeModeTab> BUILDING_BLOCKS = key("building_blocks");
    public static final ResourceKey<CreativeModeTab> COLORED_BLOCKS = key("colored_blocks");
    public static final ResourceKey<CreativeModeTab> NATURAL_BLOCKS = key("natural_blocks");
    public static final ResourceKey<CreativeModeTab> FUNCTIONAL_BLOCKS = key("functional_blocks");
    public static final ResourceKey<CreativeModeTab> REDSTONE_BLOCKS = key("redstone_blocks");
    public static final ResourceKey<CreativeModeTab> f_256869_ = key("tools_and_utilities");
    public static final ResourceKey<CreativeModeTab> COMBAT = key("combat");
    public static final ResourceKey<CreativeModeTab> f_256839_ = key("food_and_drinks");
    public static final ResourceKey<CreativeModeTab> INGREDIENTS = key("ingredients");
    /**
     * The real CreativeModeTabs also keys op_blocks, a tab of items for operators, and the hotbar,
     * search and inventory tabs.
     */
    public static final ResourceKey<CreativeModeTab> f_256731_ = key("spawn_eggs");

    protected CreativeModeTabs() {
    }

    /** Stand-in helper: every tab above, in inventory order. */
    public static List<ResourceKey<CreativeModeTab>> all() {
        return List.of(BUILDING_BLOCKS, COLORED_BLOCKS, NATURAL_BLOCKS, FUNCTIONAL_BLOCKS, REDSTONE_BLOCKS,
                f_256869_, COMBAT, f_256839_, INGREDIENTS, f_256731_);
    }

    private static ResourceKey<CreativeModeTab> key(String name) {
        return new ResourceKey<>(ResourceLocation.fromNamespaceAndPath("minecraft", "creative_mode_tab"),
                ResourceLocation.fromNamespaceAndPath("minecraft", name));
    }
}
