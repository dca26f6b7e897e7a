/*
 * Scans a box around the agent for fully grown crop blocks and collects up to MAX_CROPS of their
 * positions, then breaks each one with the agent passed as the breaker. The whole scan finishes
 * before any block is broken, so breaking cannot change what the scan sees.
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

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.state.BlockState;

public final class HarvestSkill extends AbstractAgentSkill {
    /**
     * RADIUS is used for both horizontal offsets, while the third offset is fixed at -2..2, giving
     * a box of 17 x 5 x 17 = 1445 positions at most.
     */
    private static final int RADIUS = 8;
    private static final int MAX_CROPS = 64;

    @Override public String id() { return "core.harvest"; }
    @Override public String displayName() { return "Harvest ripe crops"; }
    @Override public String description() { return "Use when the owner asks the agent to harvest or bring in the farm. Breaks only fully grown crops nearby."; }
    @Override public JsonSchema parameters() { return JsonSchema.emptyObject(); }
    @Override public boolean requiresWorldMutation() { return true; }
    @Override public SkillPermission requiredPermission() { return SkillPermission.OWNER; }

    @Override
    public SkillResult execute(SkillContext context, JsonObject params) throws SkillException {
        AgentEntity agent = requireEntity(context);
        BlockPos origin = agent.m_20183_();
        List<BlockPos> ripe = new ArrayList<>();
        for (BlockPos pos : BlockPos.m_121940_(origin.m_7918_(-RADIUS, -2, -RADIUS), origin.m_7918_(RADIUS, 2, RADIUS))) {
            // The cap is checked before each position, so the scan stops as soon as 64 crops are
            // collected and any later crops are left for another call.
            if (ripe.size() >= MAX_CROPS) break;
            BlockState state = context.level().m_8055_(pos);
            // Only fully grown crops are collected
            if (state.m_60734_() instanceof CropBlock crop && crop.m_52307_(state)) ripe.add(pos.m_7949_());
        }
        if (ripe.isEmpty()) {
            return SkillResult.failure("NOTHING_TO_HARVEST", "No fully grown crops are nearby");
        }
        for (BlockPos pos : ripe) {
            // The reported count is the number of positions found, not a tally of break calls that
            // returned success.
            context.level().m_46953_(pos, true, agent);
        }
        JsonObject data = new JsonObject();
        data.addProperty("crops", ripe.size());
        return new SkillResult(true, "Harvested " + ripe.size() + " crops.", data, "");
    }
}
