/*
 * Teleports the agent next to its owner when both are in the same dimension, then parks it in the
 * WAIT move state. Cross-dimension requests are refused here and left to core.goto_dimension,
 * which uses the same teleport helper.
 */
package com.veldazo.customsoul.skill.builtin;

import com.google.gson.JsonObject;
import com.veldazo.customsoul.agent.AgentTeleportation;
import com.veldazo.customsoul.api.skill.JsonSchema;
import com.veldazo.customsoul.api.skill.SkillContext;
import com.veldazo.customsoul.api.skill.SkillException;
import com.veldazo.customsoul.api.skill.SkillPermission;
import com.veldazo.customsoul.api.skill.SkillResult;
import com.veldazo.customsoul.entity.AgentEntity;
import com.veldazo.customsoul.entity.AgentMoveState;
import com.veldazo.customsoul.skill.AbstractAgentSkill;

public final class ComeSkill extends AbstractAgentSkill{
    public String id(){return "core.come";}
    public String displayName(){return "Come to the owner";}
    public String description(){return "Use when the owner asks the agent to come over in the same dimension; use core.goto_dimension across dimensions.";}
    public JsonSchema parameters(){return JsonSchema.emptyObject();}
    public boolean requiresWorldMutation(){return true;}
    public SkillPermission requiredPermission(){return SkillPermission.OWNER;}
    public SkillResult execute(SkillContext context,JsonObject params)throws SkillException{
        AgentEntity agent=requireEntity(context);
        // Levels are compared by identity, so the agent and the owner must be in the very same
        // level object.
        if(agent.m_9236_()!=context.owner().m_9236_())return SkillResult.failure("DIMENSION_MISMATCH","The agent and the owner are in different dimensions; use the cross-dimension skill");
        // An empty Optional from the teleport means no landing spot was found. WAIT is set only on
        // the moved agent, so a failed teleport leaves the move state unchanged here.
        return AgentTeleportation.teleport(agent,context.level(),context.owner().m_20182_()).map(moved->{moved.setMoveState(AgentMoveState.WAIT);return SkillResult.success("I'm on my way over.");}).orElseGet(()->SkillResult.failure("NO_SAFE_DESTINATION","No safe landing spot near the owner"));
    }
}
