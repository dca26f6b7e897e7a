/*
 * Feeds the agent's owner one item of food taken from the owner's own inventory. execute runs its
 * checks in a fixed order, and each one returns its own failure code: a server-player owner, the
 * owner within 6 blocks, and two hunger tests. findFoodSlot then picks the stack with the most
 * nutrition. One item is removed from that stack and its nutrition is applied to the owner's food
 * data directly.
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

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.gameevent.GameEvent;

public final class TendSkill extends AbstractAgentSkill {
    /**
     * A value from m_38702_ above 14 gives NOT_HUNGRY; 14 or less lets feeding go ahead.
     */
    private static final int HUNGRY_THRESHOLD = 14;
    /**
     * Compared as its square, 36, against m_20280_, so the check needs no square root.
     */
    private static final double RANGE = 6.0;

    @Override
    public String id() {
        return "core.tend";
    }

    @Override
    public String displayName() {
        return "Look after the owner";
    }

    @Override
    public String description() {
        return "Use when the owner is hungry and asks the agent for help, or when asked to take care of them. Feeds the owner from their own inventory.";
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
        // The pattern both tests and binds the owner; a null owner or one that is not a
        // ServerPlayer stops here.
        if (!(context.owner() instanceof ServerPlayer owner)) {
            return SkillResult.failure("PLAYER_REQUIRED", "Looking after needs an online owner");
        }
        if (agent.m_20280_(owner) > RANGE * RANGE) {
            return SkillResult.failure("OWNER_TOO_FAR", "The owner is too far away");
        }
        // This test and the threshold below must both pass; either one alone gives NOT_HUNGRY with
        // a different message.
        if (!owner.m_36391_(false)) {
            return SkillResult.failure("NOT_HUNGRY", "The owner is not hungry right now");
        }
        if (owner.m_36324_().m_38702_() > HUNGRY_THRESHOLD) {
            return SkillResult.failure("NOT_HUNGRY", "The owner does not need to eat yet");
        }
        int slot = findFoodSlot(owner);
        if (slot < 0) {
            return SkillResult.failure("NO_FOOD", "The owner is not carrying any food");
        }

        ItemStack food = owner.m_150109_().m_8020_(slot);
        String name = food.m_41786_().getString();
        FoodProperties properties = food.getFoodProperties(owner);
        int nutrition = properties == null ? 0 : properties.m_38744_();
        // The slot gets a copy reduced by one through m_6836_, instead of the held stack being
        // edited where it lies.
        ItemStack remaining = food.m_41777_();
        remaining.m_41774_(1);
        owner.m_150109_().m_6836_(slot, remaining);
        // The game doubles the modifier and multiplies it by nutrition, so saturation is 0.6 times
        // nutrition. For example, nutrition 4 adds 4 food and 2.4 saturation.
        owner.m_36324_().m_38707_(nutrition, 0.3F);
        owner.m_6674_(InteractionHand.MAIN_HAND);
        owner.m_9236_().m_142346_(owner, GameEvent.f_157806_, owner.m_20183_());

        JsonObject data = new JsonObject();
        data.addProperty("item", name);
        data.addProperty("nutrition", nutrition);
        return new SkillResult(true, "Handed over " + name + ".", data, "");
    }

    /**
     * Scans f_35974_ in slot order and keeps the first slot with the highest positive nutrition.
     * Because the comparison is strict, slots holding 2, 6 and 6 yield the first 6. Returns -1
     * when no stack has nutrition above 0.
     */
    private static int findFoodSlot(ServerPlayer owner) {
        int best = -1;
        int bestNutrition = -1;
        for (int slot = 0; slot < owner.m_150109_().f_35974_.size(); slot++) {
            ItemStack stack = owner.m_150109_().f_35974_.get(slot);
            if (stack.m_41619_()) {
                continue;
            }
            FoodProperties food = stack.getFoodProperties(owner);
            if (food != null && food.m_38744_() > 0 && food.m_38744_() > bestNutrition) {
                bestNutrition = food.m_38744_();
                best = slot;
            }
        }
        return best;
    }
}
