/*
 * Switches the agent into the FOLLOW move state and reports success at once; no position or path
 * is touched here.
 */
package com.veldazo.customsoul.skill.builtin;

import com.google.gson.JsonObject;
import com.veldazo.customsoul.api.skill.JsonSchema;
import com.veldazo.customsoul.api.skill.SkillContext;
import com.veldazo.customsoul.api.skill.SkillException;
import com.veldazo.customsoul.api.skill.SkillPermission;
import com.veldazo.customsoul.api.skill.SkillResult;
import com.veldazo.customsoul.entity.AgentMoveState;
import com.veldazo.customsoul.skill.AbstractAgentSkill;

public final class FollowSkill extends AbstractAgentSkill{
    public String id(){return "core.follow";}
    public String displayName(){return "Follow the owner";}
    public String description(){return "Use when the owner asks the agent to follow.";}
    public JsonSchema parameters(){return JsonSchema.emptyObject();}
    public boolean requiresWorldMutation(){return true;}
    public SkillPermission requiredPermission(){return SkillPermission.OWNER;}
    /**
     * requireEntity is the only check, so the call succeeds whenever the agent entity resolves,
     * even if the agent was already following.
     */
    public SkillResult execute(SkillContext context,JsonObject params)throws SkillException{requireEntity(context).setMoveState(AgentMoveState.FOLLOW);return SkillResult.success("I will follow you.");}
}
