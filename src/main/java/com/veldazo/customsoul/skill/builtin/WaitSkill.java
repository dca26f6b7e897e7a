/*
 * Makes the agent stay where it is by setting its move state to WAIT and reporting success. It
 * takes no parameters and needs owner permission.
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

public final class WaitSkill extends AbstractAgentSkill {
    @Override
    public String id() {
        return "core.wait";
    }

    @Override
    public String displayName() {
        return "Wait in place";
    }

    @Override
    public String description() {
        return "Use when the owner asks the agent to wait in place or stop moving.";
    }

    @Override
    public JsonSchema parameters() {
        return JsonSchema.emptyObject();
    }

    @Override
    public boolean requiresWorldMutation() {
        return true;
    }

    @Override
    public SkillPermission requiredPermission() {
        return SkillPermission.OWNER;
    }

    @Override
    public SkillResult execute(SkillContext context, JsonObject params) throws SkillException {
        // Nothing in this skill ever sets the move state back, so the agent keeps waiting until
        // other code changes it.
        requireEntity(context).setMoveState(AgentMoveState.WAIT);
        return SkillResult.success("I will wait here.");
    }
}
