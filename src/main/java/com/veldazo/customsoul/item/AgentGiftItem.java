/*
 * Gift item that, when used on an AgentEntity owned by the player, applies the PRAISE affection
 * interaction twice, shows a reply naming the giver and returns CONSUME. Other targets return
 * PASS. A non-owner gets the not_owner message and FAIL. Its tooltip adds one gray hint line.
 */
package com.veldazo.customsoul.item;

import com.veldazo.customsoul.entity.AgentEntity;
import com.veldazo.customsoul.gameplay.affection.AffectionSystem;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

public final class AgentGiftItem extends Item {
    public AgentGiftItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult m_6880_(ItemStack stack, Player player, LivingEntity target, InteractionHand hand) {
        // Anything that is not an AgentEntity is left to other handlers.
        if (!(target instanceof AgentEntity agent)) {
            return InteractionResult.PASS;
        }
        // When the level flag f_46443_ is set, this returns SUCCESS before any ownership check or
        // affection change happens.
        if (player.m_9236_().f_46443_) {
            return InteractionResult.SUCCESS;
        }
        // Ownership is checked before any side effect, so a stranger's gift changes nothing and is
        // not used up.
        if (!agent.isOwnedBy(player)) {
            player.m_5661_(Component.m_237115_("command.customsoul.not_owner"), true);
            return InteractionResult.FAIL;
        }

        // Affection is applied twice, and only for a ServerPlayer. The reply and stack handling
        // below still run for other players.
        if (player instanceof ServerPlayer serverPlayer) {
            agent.applyAffection(AffectionSystem.Interaction.PRAISE, serverPlayer);
            agent.applyAffection(AffectionSystem.Interaction.PRAISE, serverPlayer);
        }
        agent.showReply(Component.m_237110_("message.customsoul.gift_received", player.m_7755_().getString()).getString(), 60);
        // The stack is left untouched when the player's ability flag f_35937_ is set.
        if (!player.m_150110_().f_35937_) {
            stack.m_41774_(1);
        }
        return InteractionResult.CONSUME;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("item.customsoul.gift.hint").m_130940_(ChatFormatting.GRAY));
    }
}
