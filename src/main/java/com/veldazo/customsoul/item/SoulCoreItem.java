/*
 * On a server, spawns an agent for the using player in the cell next to the clicked face. The
 * spawn itself is handed to AgentManager.spawnAt. Each failure (no ServerPlayer, an occupied cell,
 * or an empty spawn result) returns FAIL before the stack is touched. On success, the player sees
 * a message with the new agent's instance name. The tooltip adds two hint lines.
 */
package com.veldazo.customsoul.item;

import com.veldazo.customsoul.agent.AgentManager;
import com.veldazo.customsoul.entity.AgentEntity;

import java.util.List;
import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

/**
 * 对方块使用时，在被点击面的相邻位置为玩家生成一个智能体（需两格空气空间）。
 */
public final class SoulCoreItem extends Item {
    public SoulCoreItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        if (!(context.m_43725_() instanceof ServerLevel level)) {
            return InteractionResult.SUCCESS;
        }
        // A null user, or one that is not a ServerPlayer, gets FAIL and no message.
        if (!(context.m_43723_() instanceof ServerPlayer player)) {
            return InteractionResult.FAIL;
        }

        BlockPos spawnPos = context.m_8083_().m_121945_(context.m_43719_());
        // Both spawnPos and the position above it are checked. If either fails, the blocked
        // message is shown and nothing is spawned.
        if (!level.m_8055_(spawnPos).m_60795_() || !level.m_8055_(spawnPos.m_7494_()).m_60795_()) {
            player.m_5661_(Component.m_237115_("item.customsoul.soul_core.blocked"), true);
            return InteractionResult.FAIL;
        }

        // An empty Optional means AgentManager did not spawn an agent. The item is then kept and
        // the failed message is shown.
        Optional<AgentEntity> spawned = AgentManager.spawnAt(player, spawnPos);
        if (spawned.isEmpty()) {
            player.m_5661_(Component.m_237115_("item.customsoul.soul_core.failed"), true);
            return InteractionResult.FAIL;
        }

        // The stack is touched only after a successful spawn, and never when the ability flag
        // f_35937_ is set.
        if (!player.m_150110_().f_35937_) {
            context.m_43722_().m_41774_(1);
        }
        player.m_5661_(Component.m_237110_(
            "item.customsoul.soul_core.success", spawned.get().getInstanceName()), true);
        return InteractionResult.CONSUME;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        // The first line is GRAY and the second DARK_GRAY.
        tooltip.add(Component.m_237115_("item.customsoul.soul_core.hint").m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237115_("item.customsoul.soul_core.use_hint").m_130940_(ChatFormatting.DARK_GRAY));
    }
}
