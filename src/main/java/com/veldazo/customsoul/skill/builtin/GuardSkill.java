/*
 * Starts or ends the agent's guard duty depending on an optional action parameter. A start anchors
 * the watch at the agent's current block position and returns those coordinates in the result
 * data. A stop succeeds only if the agent is already guarding.
 */
package com.veldazo.customsoul.skill.builtin;

import com.google.gson.JsonObject;
import com.veldazo.customsoul.api.skill.JsonSchema;
import com.veldazo.customsoul.api.skill.SkillContext;
import com.veldazo.customsoul.api.skill.SkillException;
import com.veldazo.customsoul.api.skill.SkillPermission;
import com.veldazo.customsoul.api.skill.SkillResult;
import com.veldazo.customsoul.entity.AgentEntity;
import com.veldazo.customsoul.skill.AbstractAgentSkill;

public final class GuardSkill extends AbstractAgentSkill {
    @Override public String id() { return "core.guard"; }
    @Override public String displayName() { return "Stand guard"; }
    @Override public String description() { return "Use when the owner wants the agent to hold a position and defend it, for example while they mine or build. Pass action=stop to end the watch."; }

    /**
     * A new schema is built on every call; action is optional because no required list is added.
     */
    @Override
    public JsonSchema parameters() {
        JsonObject properties = new JsonObject();
        JsonObject action = new JsonObject();
        action.addProperty("type", "string");
        action.addProperty("description", "start (default) or stop");
        properties.add("action", action);
        JsonObject root = new JsonObject();
        root.addProperty("type", "object");
        root.add("properties", properties);
        return new JsonSchema(root);
    }

    @Override public boolean requiresWorldMutation() { return true; }
    @Override public SkillPermission requiredPermission() { return SkillPermission.OWNER; }

    @Override
    public SkillResult execute(SkillContext context, JsonObject params) throws SkillException {
        AgentEntity agent = requireEntity(context);
        // Missing params, a missing "action" key or one that is not a plain value mean start. Any
        // value other than "stop" (in any letter case), including a typo, also starts a watch.
        String action = params != null && params.has("action") && params.get("action").isJsonPrimitive()
                ? params.get("action").getAsString() : "start";
        if ("stop".equalsIgnoreCase(action)) {
            // Stopping while not guarding is reported as a failure rather than a silent success,
            // so the caller can tell that nothing changed.
            if (!agent.isGuarding()) return SkillResult.failure("NOT_GUARDING", "The agent is not standing guard");
            agent.stopGuarding();
            return SkillResult.success("Standing down.");
        }
        // Start does not check isGuarding first, so calling it during an existing watch passes the
        // current position to startGuarding again.
        agent.startGuarding(agent.m_20183_());
        // The data object reports the integer block coordinates of the guard position under x, y
        // and z, for example {"x":10,"y":64,"z":-3}.
        JsonObject data = new JsonObject();
        data.addProperty("x", agent.m_20183_().m_123341_());
        data.addProperty("y", agent.m_20183_().m_123342_());
        data.addProperty("z", agent.m_20183_().m_123343_());
        return new SkillResult(true, "I'll hold this position.", data, "");
    }
}
