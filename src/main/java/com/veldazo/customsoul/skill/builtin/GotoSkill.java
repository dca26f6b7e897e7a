/*
 * Validates a request to send the agent to explicit x, y, z coordinates and, if a safe spot is
 * found near them, records that spot as the agent's goto target. The checks run in a fixed order:
 * config switch, server type, parameter types, then coordinate range. Each returns its own failure
 * code before any world lookup. execute returns once the target is recorded and does not wait for
 * the agent to arrive.
 */
package com.veldazo.customsoul.skill.builtin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.veldazo.customsoul.agent.AgentTeleportation;
import com.veldazo.customsoul.api.skill.JsonSchema;
import com.veldazo.customsoul.api.skill.SkillContext;
import com.veldazo.customsoul.api.skill.SkillException;
import com.veldazo.customsoul.api.skill.SkillPermission;
import com.veldazo.customsoul.api.skill.SkillResult;
import com.veldazo.customsoul.config.CustomSoulConfig;
import com.veldazo.customsoul.entity.AgentEntity;
import com.veldazo.customsoul.skill.AbstractAgentSkill;

import net.minecraft.world.phys.Vec3;

public final class GotoSkill extends AbstractAgentSkill {
    private static final JsonSchema SCHEMA = createSchema();

    @Override public String id() { return "core.goto"; }
    @Override public String displayName() { return "Go to coordinates"; }
    @Override public String description() { return "Send the agent to explicit coordinates; in single player a teleport fallback triggers after 8 seconds stuck."; }
    @Override public JsonSchema parameters() { return SCHEMA; }
    @Override public boolean requiresWorldMutation() { return true; }
    @Override public SkillPermission requiredPermission() { return SkillPermission.OWNER; }

    @Override
    public SkillResult execute(SkillContext context, JsonObject params) throws SkillException {
        if (!CustomSoulConfig.get().skill.gotoEnabled) {
            return SkillResult.failure("SKILL_DISABLED", "The goto skill is disabled in the config");
        }
        // Refuse on dedicated servers; only integrated (single player / LAN host) servers are allowed
        if (context.level().m_7654_().m_6982_()) {
            return SkillResult.failure("MULTIPLAYER_DISABLED", "The goto skill only works in single player or on a LAN host");
        }
        // hasNumber rejects JSON strings, so {"x":"10"} fails here even though getAsDouble could
        // parse it; a null params object fails the first check.
        if (!hasNumber(params, "x") || !hasNumber(params, "y") || !hasNumber(params, "z")) {
            return SkillResult.failure("INVALID_PARAMETERS", "x, y and z must be numbers");
        }
        double x = params.get("x").getAsDouble(), y = params.get("y").getAsDouble(), z = params.get("z").getAsDouble();
        // Only y is bounded, and the bounds are inclusive: y = 320 passes while 320.5 fails; x and
        // z may be any finite value.
        if (!Double.isFinite(x) || !Double.isFinite(y) || !Double.isFinite(z) || y < -64 || y > 320) {
            return SkillResult.failure("COORDINATE_OUT_OF_RANGE", "Target coordinates are out of range");
        }
        // The agent is resolved only after every cheap check, so those failures are reported
        // first.
        AgentEntity agent = requireEntity(context);
        // The requested point is only a hint: the position findSafeNear returns, which may differ
        // from it, becomes the goto target. An empty result yields NO_SAFE_DESTINATION without
        // calling setGotoTarget.
        return AgentTeleportation.findSafeNear(agent, context.level(), new Vec3(x, y, z)).map(target -> {
            agent.setGotoTarget(target);
            return SkillResult.success("Heading to the target coordinates.");
        }).orElseGet(() -> SkillResult.failure("NO_SAFE_DESTINATION", "No safe landing spot near the target"));
    }

    private static boolean hasNumber(JsonObject params, String key) {
        return params != null && params.has(key) && params.get(key).isJsonPrimitive() && params.getAsJsonPrimitive(key).isNumber();
    }

    /**
     * Requires x, y and z as numbers but carries no y range, so the bounds are enforced only in
     * execute.
     */
    private static JsonSchema createSchema() {
        JsonObject root = new JsonObject();
        root.addProperty("type", "object");
        JsonObject properties = new JsonObject();
        properties.add("x", numberProperty());
        properties.add("y", numberProperty());
        properties.add("z", numberProperty());
        root.add("properties", properties);
        JsonArray required = new JsonArray();
        required.add("x");
        required.add("y");
        required.add("z");
        root.add("required", required);
        return new JsonSchema(root);
    }

    private static JsonObject numberProperty() {
        JsonObject property = new JsonObject();
        property.addProperty("type", "number");
        return property;
    }
}
