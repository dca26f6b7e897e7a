/*
 * Builds the context a skill runs in from a live agent entity and the player driving it: the
 * entity's level cast to ServerLevel, an entity-backed handle, the owner, and the entity's
 * position as taken when the context is built.
 */
package com.veldazo.customsoul.skill;

import com.veldazo.customsoul.agent.EntityAgentHandle;
import com.veldazo.customsoul.api.agent.AgentHandle;
import com.veldazo.customsoul.api.skill.SkillContext;
import com.veldazo.customsoul.entity.AgentEntity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

public record DefaultSkillContext(
    ServerLevel level,
    AgentHandle agent,
    Player owner,
    Vec3 agentPos) implements SkillContext {
  public static DefaultSkillContext of(AgentEntity entity, Player owner) {
    return new DefaultSkillContext(
        (ServerLevel) entity.m_9236_(), new EntityAgentHandle(entity), owner, entity.m_20182_());
  }
}
