// Stand-in for the host (net.minecraft.world.item.Item), written for this project; not the real host code.
package net.minecraft.world.item;

import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;

public class Item implements ItemLike {
    protected Item() {
    }

    public Item(Item.Properties p0) {
    }

    public boolean m_41472_() {
        return false;
    }

    public InteractionResult m_6225_(UseOnContext p0) {
        return null;
    }

    public InteractionResult m_6880_(ItemStack p0, Player p1, LivingEntity p2, InteractionHand p3) {
        return null;
    }

    public void m_7373_(ItemStack p0, Level p1, List<Component> p2, TooltipFlag p3) {
    }

    public static class Properties {
        protected Properties() {
        }
    }
}
