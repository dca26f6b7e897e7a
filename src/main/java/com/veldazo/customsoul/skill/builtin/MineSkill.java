/*
 * Lets the agent break up to a requested number of blocks whose registry id matches a text
 * pattern, inside a cube around the agent. execute reads and clamps the parameters, then collects
 * matching positions in one pass over the cube. Only after that scan ends does a second loop break
 * the collected blocks. parameters publishes a schema in which block is required and count is
 * optional, and matches decides whether a block id fits the request.
 */
package com.veldazo.customsoul.skill.builtin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.veldazo.customsoul.api.skill.JsonSchema;
import com.veldazo.customsoul.api.skill.SkillContext;
import com.veldazo.customsoul.api.skill.SkillException;
import com.veldazo.customsoul.api.skill.SkillPermission;
import com.veldazo.customsoul.api.skill.SkillResult;
import com.veldazo.customsoul.entity.AgentEntity;
import com.veldazo.customsoul.skill.AbstractAgentSkill;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockState;

public final class MineSkill extends AbstractAgentSkill {
    /**
     * Half-width of the scanned cube: 6 gives 13 positions per axis, 2197 positions at most.
     */
    private static final int RADIUS = 6;
    private static final int DEFAULT_LIMIT = 16;
    /**
     * Upper clamp for count; values below 1 are raised to 1.
     */
    private static final int MAX_LIMIT = 64;

    @Override
    public String id() {
        return "core.mine";
    }

    @Override
    public String displayName() {
        return "Mine nearby blocks";
    }

    @Override
    public String description() {
        return "Use when the owner asks the agent to mine a specific block, for example stone or iron ore. Breaks a small number of matching blocks around the agent.";
    }

    @Override
    public JsonSchema parameters() {
        JsonObject properties = new JsonObject();

        JsonObject block = new JsonObject();
        block.addProperty("type", "string");
        block.addProperty("description", "Block id or part of it, for example minecraft:iron_ore or stone");
        properties.add("block", block);

        JsonObject count = new JsonObject();
        count.addProperty("type", "integer");
        count.addProperty("description", "How many blocks to break, default 16, maximum 64");
        properties.add("count", count);

        JsonObject schema = new JsonObject();
        schema.addProperty("type", "object");
        schema.add("properties", properties);
        schema.add("required", required("block"));
        return new JsonSchema(schema);
    }

    /**
     * Builds the schema's list of required property names in the order given.
     */
    private static JsonArray required(String... names) {
        JsonArray result = new JsonArray();
        for (String name : names) {
            result.add(name);
        }
        return result;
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
        AgentEntity agent = requireEntity(context);
        // Null params, or params without block, give an empty string and so the INVALID_PARAMETERS
        // failure; surrounding whitespace is stripped before the check.
        String wanted = params != null && params.has("block") ? params.get("block").getAsString().strip() : "";
        if (wanted.isEmpty()) {
            return SkillResult.failure("INVALID_PARAMETERS", "A block id is required");
        }
        int limit = DEFAULT_LIMIT;
        if (params != null && params.has("count")) {
            try {
                // Clamps count into 1..64, so 100 becomes 64 and 0 or -5 becomes 1; a value
                // getAsInt cannot read, such as a word, falls back to 16.
                limit = Math.max(1, Math.min(MAX_LIMIT, params.get("count").getAsInt()));
            } catch (Exception ignored) {
                limit = DEFAULT_LIMIT;
            }
        }

        BlockPos centre = agent.m_20183_();
        List<BlockPos> matches = new ArrayList<>();
        // Walks every position from centre minus 6 to centre plus 6 on each axis, and stops as
        // soon as limit matches are held, so no more than limit blocks are ever broken.
        for (BlockPos pos : BlockPos.m_121940_(centre.m_7918_(-RADIUS, -RADIUS, -RADIUS),
                centre.m_7918_(RADIUS, RADIUS, RADIUS))) {
            if (matches.size() >= limit) {
                break;
            }
            // Each check from here on drops a position before its block id is compared; only
            // positions passing all of them are candidates.
            if (!context.level().m_46805_(pos)) {
                continue;
            }
            BlockState state = context.level().m_8055_(pos);
            if (state.m_60795_()) {
                continue;
            }
            if (state.m_60800_(context.level(), pos) < 0.0F) {
                continue;
            }
            if (!state.m_60819_().m_76178_()) {
                continue;
            }
            if (context.level().m_7702_(pos) != null) {
                continue;
            }
            if (matches(state, wanted)) {
                matches.add(pos.m_7949_());
            }
        }
        if (matches.isEmpty()) {
            return SkillResult.failure("NOTHING_TO_MINE", "No matching blocks are nearby");
        }

        int broken = 0;
        for (BlockPos pos : matches) {
            // Counts only the breaks that m_46953_ reports as true, so the returned blocks count
            // can be lower than the number of matches.
            if (context.level().m_46953_(pos, true, agent)) {
                broken++;
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("blocks", broken);
        data.addProperty("requested", wanted);
        return new SkillResult(true, "Mined " + broken + " blocks.", data, "");
    }

    /**
     * Compares against the lowercased full registry id, such as minecraft:iron_ore. A needle
     * without a colon matches as a substring, so stone also matches minecraft:cobblestone. A
     * needle with a colon must equal the whole id, so minecraft:stone does not match
     * minecraft:stone_bricks.
     */
    private static boolean matches(BlockState state, String wanted) {
        ResourceLocation id = BuiltInRegistries.f_256975_.m_7981_(state.m_60734_());
        String full = id.toString().toLowerCase(Locale.ROOT);
        String needle = wanted.toLowerCase(Locale.ROOT);
        if (full.equals(needle)) {
            return true;
        }
        if (!needle.contains(":")) {
            return full.contains(needle);
        }
        return full.equals(needle);
    }
}
