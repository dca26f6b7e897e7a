/*
 * Places torches taken from the owner's inventory at dark, valid spots in a box around the owner
 * rather than the agent. It first counts the owner's torches. It then scans for spots below
 * DARK_THRESHOLD that pass isValidTorchSpot and lie more than 6 blocks from every spot already
 * chosen, stopping at the smaller of MAX_TORCHES and the torch count. Placement consumes one torch
 * per spot and stops early if none are left.
 */
package com.veldazo.customsoul.skill.builtin;

import com.google.gson.JsonObject;
import com.veldazo.customsoul.api.skill.JsonSchema;
import com.veldazo.customsoul.api.skill.SkillContext;
import com.veldazo.customsoul.api.skill.SkillException;
import com.veldazo.customsoul.api.skill.SkillPermission;
import com.veldazo.customsoul.api.skill.SkillResult;
import com.veldazo.customsoul.skill.AbstractAgentSkill;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public final class LightSkill extends AbstractAgentSkill {
    private static final int RADIUS = 8;
    private static final int MAX_TORCHES = 16;
    private static final int DARK_THRESHOLD = 8;

    @Override public String id() { return "core.light"; }
    @Override public String displayName() { return "Light up the area"; }
    @Override public String description() { return "Use when the owner asks the agent to light things up or stop mobs spawning. Places torches from the owner's inventory in nearby dark spots."; }
    @Override public JsonSchema parameters() { return JsonSchema.emptyObject(); }
    @Override public boolean requiresWorldMutation() { return true; }
    @Override public SkillPermission requiredPermission() { return SkillPermission.OWNER; }

    @Override
    public SkillResult execute(SkillContext context, JsonObject params) throws SkillException {
        requireEntity(context);
        // An owner that is not a server player, including a null one, fails with PLAYER_REQUIRED
        // before any scanning.
        if (!(context.owner() instanceof ServerPlayer player)) {
            return SkillResult.failure("PLAYER_REQUIRED", "Lighting up needs an online owner");
        }
        int available = countTorches(player);
        if (available <= 0) {
            return SkillResult.failure("NO_TORCHES", "The owner has no torches to place");
        }
        BlockPos origin = player.m_20183_();
        List<BlockPos> spots = new ArrayList<>();
        for (BlockPos pos : BlockPos.m_121940_(origin.m_7918_(-RADIUS, -3, -RADIUS), origin.m_7918_(RADIUS, 3, RADIUS))) {
            // With 3 torches in the inventory the cap is min(16, 3) = 3, so the scan never picks
            // more spots than can be placed.
            if (spots.size() >= Math.min(MAX_TORCHES, available)) break;
            // Unloaded positions are skipped before any block state is read, and a light value of
            // 8 or more counts as already lit.
            if (!context.level().m_46805_(pos) || context.level().m_46803_(pos) >= DARK_THRESHOLD) continue;
            if (!isValidTorchSpot(context.level(), pos)) continue;
            // A torch gives light 14, one less per block, so spots within 6 blocks of a chosen one
            // are lit to at least 8 by it.
            if (spots.stream().anyMatch(spot -> spot.m_123333_(pos) <= 14 - DARK_THRESHOLD)) continue;
            spots.add(pos.m_7949_());
        }
        if (spots.isEmpty()) {
            return SkillResult.failure("ALREADY_LIT", "Nowhere nearby needs light");
        }
        int placed = 0;
        for (BlockPos spot : spots) {
            // Torches are counted before the scan but consumed one at a time here, so if the
            // stacks run out, placement ends early and placed can be smaller than spots.size().
            if (!consumeTorch(player)) break;
            context.level().m_46597_(spot, Blocks.f_50081_.m_49966_());
            placed++;
        }
        JsonObject data = new JsonObject();
        data.addProperty("placed", placed);
        return new SkillResult(true, "Placed " + placed + " torches.", data, "");
    }

    // A torch needs a sturdy floor and two free blocks of air
    private static boolean isValidTorchSpot(ServerLevel level, BlockPos pos) {
        BlockState below = level.m_8055_(pos.m_7495_());
        return !below.m_60795_() && below.m_60783_(level, pos.m_7495_(), Direction.UP)
                && level.m_8055_(pos).m_60795_() && level.m_8055_(pos.m_7494_()).m_60795_();
    }

    /**
     * Sums the counts of every torch stack in the inventory list it reads; an inventory without
     * torches gives 0, which execute turns into NO_TORCHES.
     */
    private static int countTorches(ServerPlayer player) {
        int count = 0;
        for (ItemStack stack : player.m_150109_().f_35974_) {
            if (stack.m_150930_(Items.f_42000_)) count += stack.m_41613_();
        }
        return count;
    }

    /**
     * Shrinks the first matching torch stack by one; false means no torch stack was found, which
     * ends placement.
     */
    private static boolean consumeTorch(ServerPlayer player) {
        for (ItemStack stack : player.m_150109_().f_35974_) {
            if (stack.m_150930_(Items.f_42000_)) {
                stack.m_41774_(1);
                return true;
            }
        }
        return false;
    }
}
