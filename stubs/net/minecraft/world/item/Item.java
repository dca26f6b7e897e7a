// Stand-in for the host (net.minecraft.world.item.Item), written for this project; not the real host code.
package net.minecraft.world.item;

import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

public class Item implements ItemLike {
    private final FoodProperties food;
    /** The block this item places, or null. */
    public final Block block;

    public Item(Item.Properties properties) {
        this(properties, null);
    }

    public Item(Item.Properties properties, Block block) {
        this.food = properties.food;
        this.block = block;
    }

    public boolean m_41472_() {
        return food != null;
    }

    public FoodProperties food() {
        return food;
    }

    public int maxStackSize() {
        // Real items take this limit from their Properties, often 16 or 1; in this stub every item
        // gives 64.
        return 64;
    }

    public InteractionResult m_6225_(UseOnContext context) {
        // Real placement lives in BlockItem and also fills replaceable blocks and checks for
        // entities in the way; this stub fills only air.
        if (block != null && context.m_43723_() != null) {
            net.minecraft.core.BlockPos target = context.m_8083_().m_121945_(context.m_43719_());
            if (context.m_43725_().m_8055_(target).m_60795_()) {
                context.m_43725_().m_46597_(target, block.m_49966_());
                if (!context.m_43723_().m_150110_().f_35937_) {
                    context.m_43722_().m_41774_(1);
                }
                return InteractionResult.SUCCESS;
            }
        }
        return InteractionResult.PASS;
    }

    public InteractionResult m_6880_(ItemStack stack, Player player, LivingEntity target, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
    }

    @Override
    public Item m_5456_() {
        return this;
    }

    public static class Properties {
        FoodProperties food;

        public Properties() {
        }

        /** food(FoodProperties) */
        public Properties m_41489_(FoodProperties food) {
            this.food = food;
            return this;
        }
    }
}
