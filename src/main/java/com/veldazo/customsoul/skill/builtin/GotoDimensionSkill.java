/*
 * Moves the agent into the owner's dimension by teleporting it to the owner's position, then
 * leaves it in WAIT. It covers the cross-dimension case that core.come refuses, and it itself
 * refuses the same-dimension case.
 */
package com.veldazo.customsoul.skill.builtin;

import com.google.gson.JsonObject;
import com.veldazo.customsoul.agent.AgentTeleportation;
import com.veldazo.customsoul.api.skill.JsonSchema;
import com.veldazo.customsoul.api.skill.SkillContext;
import com.veldazo.customsoul.api.skill.SkillException;
import com.veldazo.customsoul.api.skill.SkillPermission;
import com.veldazo.customsoul.api.skill.SkillResult;
import com.veldazo.customsoul.config.CustomSoulConfig;
import com.veldazo.customsoul.entity.AgentEntity;
import com.veldazo.customsoul.entity.AgentMoveState;
import com.veldazo.customsoul.skill.AbstractAgentSkill;

import net.minecraft.server.level.ServerLevel;

public final class GotoDimensionSkill extends AbstractAgentSkill{
    public String id(){return "core.goto_dimension";}
    public String displayName(){return "Cross-dimension travel to the owner";}
    public String description(){return "Use when the agent and its owner are in different dimensions and the owner asks it to come over.";}
    public JsonSchema parameters(){return JsonSchema.emptyObject();}
    public boolean requiresWorldMutation(){return true;}
    public SkillPermission requiredPermission(){return SkillPermission.OWNER;}
    /**
     * The checks run in a fixed order. The config switch comes first, before the agent is even
     * resolved. Then the owner's level must be a ServerLevel, and then it must differ, by
     * identity, from the agent's level. Only after all three does the teleport run into that
     * level, and an empty result maps to NO_SAFE_DESTINATION.
     */
    public SkillResult execute(SkillContext context,JsonObject params)throws SkillException{if(!CustomSoulConfig.get().skill.crossDimensionEnabled)return SkillResult.failure("SKILL_DISABLED","Cross-dimension travel is disabled in the config");AgentEntity agent=requireEntity(context);if(!(context.owner().m_9236_() instanceof ServerLevel level))return SkillResult.failure("OWNER_UNAVAILABLE","Could not resolve the owner's dimension");if(agent.m_9236_()==level)return SkillResult.failure("SAME_DIMENSION","The agent is already in the owner's dimension");return AgentTeleportation.teleport(agent,level,context.owner().m_20182_()).map(moved->{moved.setMoveState(AgentMoveState.WAIT);return SkillResult.success("I have arrived in your dimension.");}).orElseGet(()->SkillResult.failure("NO_SAFE_DESTINATION","No safe landing spot near the owner"));}
}
