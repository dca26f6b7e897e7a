/*
 * Spawns an AgentEntity next to the clicked block face. It places and initialises the entity with
 * the SPAWN_EGG spawn type, then gives it the using player as owner and a name built from that
 * player's name. The item is used up only after both level checks accept the new entity.
 */
package com.veldazo.customsoul.item;

import com.veldazo.customsoul.entity.AgentEntity;
import com.veldazo.customsoul.registry.ModEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;

public final class AgentSpawnerItem extends Item {
    public AgentSpawnerItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        // Outside a ServerLevel, this reports SUCCESS without spawning anything.
        if (!(context.m_43725_() instanceof ServerLevel level)) {
            return InteractionResult.SUCCESS;
        }
        if (context.m_43723_() == null) {
            return InteractionResult.FAIL;
        }

        // Unlike SoulCoreItem, this does not check that the target cell is free before spawning.
        BlockPos spawnPos = context.m_8083_().m_121945_(context.m_43719_());
        AgentEntity agent = ModEntities.AGENT.get().m_20615_(level);
        if (agent == null) {
            return InteractionResult.FAIL;
        }

        // The 0.5 offsets centre the agent on the block in x and z. Yaw comes from the context and
        // pitch is 0.
        agent.m_7678_(spawnPos.m_123341_() + 0.5, spawnPos.m_123342_(), spawnPos.m_123343_() + 0.5, context.m_7074_(), 0.0f);
        agent.m_6518_(level, level.m_6436_(spawnPos), MobSpawnType.SPAWN_EGG, null, null);
        if (context.m_43723_() != null) {
            agent.setOwnerUuid(context.m_43723_().m_20148_());
            agent.setInstanceName(context.m_43723_().m_7755_().getString() + " Agent");
        }

        // If either level call rejects the agent, m_146870_ is called on it and FAIL is returned,
        // so the item is kept.
        if (!level.m_45786_(agent) || !level.m_7967_(agent)) {
            agent.m_146870_();
            return InteractionResult.FAIL;
        }

        if (context.m_43723_() == null || !context.m_43723_().m_150110_().f_35937_) {
            context.m_43722_().m_41774_(1);
        }
        return InteractionResult.CONSUME;
    }
}
