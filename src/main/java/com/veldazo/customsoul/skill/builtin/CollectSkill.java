/*
 * Gathers dropped item entities in a box around the agent and inserts them into the owner's
 * inventory, removing each entity whose stack went in whole. execute first checks that the owner
 * is an online player within range. It then queries the level once and walks the found items,
 * keeping a running count of items and a separate count of stacks that yielded anything. The
 * result data reports both counts.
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

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;

/**
 * Moves the dropped items near the agent into the owner's inventory.
 *
 * <p>Items that do not fit the owner's inventory stay on the ground.
 */
public final class CollectSkill extends AbstractAgentSkill {

    private static final double RANGE = 8.0D;
    /**
     * Squared before the comparison, because the distance call yields a squared value, so the
     * limit of 48 blocks becomes 2304.
     */
    private static final double OWNER_RANGE = 48.0D;
    /** Caps the items collected in one execution. */
    private static final int MAX_ITEMS = 64;

    @Override
    public String id() {
        return "core.collect";
    }

    @Override
    public String displayName() {
        return "Collect dropped items";
    }

    @Override
    public String description() {
        return "Use when the owner asks the agent to pick things up or tidy the area. Gathers dropped items nearby into the owner's inventory.";
    }

    @Override
    public JsonSchema parameters() {
        return JsonSchema.emptyObject();
    }

    @Override
    public SkillPermission requiredPermission() {
        return SkillPermission.OWNER;
    }

    @Override
    public SkillResult execute(SkillContext context, JsonObject params) throws SkillException {
        AgentEntity agent = requireEntity(context);
        if (!(context.owner() instanceof ServerPlayer owner)) {
            return SkillResult.failure("PLAYER_REQUIRED", "Collecting needs an online owner");
        }
        if (agent.m_20280_(owner) > OWNER_RANGE * OWNER_RANGE) {
            return SkillResult.failure("OWNER_TOO_FAR", "The owner is too far away to hand items to");
        }

        List<ItemEntity> items = context.level().m_6443_(
                ItemEntity.class,
                new AABB(agent.m_20183_()).m_82400_(RANGE),
                candidate -> candidate.m_6084_() && !candidate.m_32063_());
        if (items.isEmpty()) {
            return SkillResult.failure("NOTHING_TO_COLLECT", "There is nothing to pick up nearby");
        }

        int collected = 0;
        int pickups = 0;
        for (ItemEntity item : items) {
            // The cap is checked before each stack rather than per item, so the total can pass 64.
            // For example, 60 collected plus a 16-item stack gives 76.
            if (collected >= MAX_ITEMS) {
                break;
            }
            ItemStack stack = item.m_32055_();
            if (stack.m_41619_()) {
                continue;
            }
            // Captured before the insert because a partial insert shrinks this same stack, and the
            // difference is the amount taken.
            int before = stack.m_41613_();
            if (owner.m_150109_().m_36054_(stack)) {
                collected += before;
                pickups++;
                // The entity is removed only when the whole stack went in. A partly taken stack
                // keeps its entity with the leftover count.
                item.m_146870_();
            } else if (stack.m_41613_() < before) {
                // Inventory took part of the stack before filling up; the rest stays on
                // the floor, the taken amount still counts as a successful pickup.
                collected += before - stack.m_41613_();
                pickups++;
            }
        }

        // Also reached when every found stack was empty, since empty stacks never add to the
        // count.
        if (collected == 0) {
            return SkillResult.failure("INVENTORY_FULL", "The owner's inventory is full");
        }
        JsonObject data = new JsonObject();
        data.addProperty("items", collected);
        data.addProperty("stacks", pickups);
        return new SkillResult(true, "Collected " + collected + " items.", data, "");
    }
}
