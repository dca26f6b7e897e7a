/*
 * Finds the closest living monster in a box around the agent, then either moves the agent toward
 * it or strikes it once, depending on the distance. nearestHostile supplies the target. execute
 * measures the gap against REACH and takes one of two branches, and each branch returns a success
 * result whose data records whether a strike happened. A full fight needs repeated calls, because
 * one call either approaches or hits, never both.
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

import java.util.Comparator;
import java.util.List;
import java.util.Optional;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Monster;

/**
 * Strikes the nearest hostile mob around the agent, walking toward it first when it is out of reach.
 */
public final class AttackSkill extends AbstractAgentSkill {

    /**
     * Half-width of the search box, not a radius. The box is the agent's bounding box grown 16
     * blocks on every side, so a monster near a corner can be more than 16 blocks away and still
     * be chosen.
     */
    private static final double ENGAGE_RANGE = 16.0D;
    /**
     * Compared against the distance after the square root is taken, so the strike threshold
     * matches a squared distance of 12.25.
     */
    private static final double REACH = 3.5D;
    private static final float DAMAGE = 4.0F;

    @Override
    public String id() {
        return "core.attack";
    }

    @Override
    public String displayName() {
        return "Attack a hostile mob";
    }

    @Override
    public String description() {
        return "Use when the owner is threatened and asks the agent to fight. Targets the nearest hostile monster and strikes it.";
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
        AgentEntity agent = requireEntity(context);
        Optional<Monster> target = nearestHostile(agent);
        if (target.isEmpty()) {
            return SkillResult.failure("NO_TARGET", "No hostile mob is nearby");
        }
        Monster monster = target.get();
        // The call yields a squared distance, so the root is taken before comparing with REACH.
        // For example, a squared value of 27.04 gives 5.2, which exceeds 3.5 and sends the agent
        // walking.
        double distance = Math.sqrt(agent.m_20280_(monster));
        if (distance > REACH) {
            // Close the gap first; a later call can strike once in reach. The monster
            // is also made to target the agent so the two meet.
            agent.m_21573_().m_5624_(monster, 1.2D);
            monster.m_6710_(agent);
            JsonObject data = new JsonObject();
            data.addProperty("target", monster.m_6095_().toString());
            // Rounded to a whole number for the result data, so 5.2 is stored as 5.
            data.addProperty("distance", Math.round(distance));
            data.addProperty("engaged", false);
            // Reported as success even though no hit landed, so callers must read the engaged flag
            // to tell an approach from a strike.
            return new SkillResult(true, "Closing in on " + monster.m_6095_() + ".", data, "");
        }
        // Deals the fixed DAMAGE through a damage source built from the agent. The boolean tells
        // whether the hit took effect, and a false value still yields a success result with the
        // second message.
        boolean hurt = monster.m_6469_(context.level().m_269111_().m_269333_(agent), DAMAGE);
        JsonObject data = new JsonObject();
        data.addProperty("target", monster.m_6095_().toString());
        data.addProperty("engaged", true);
        data.addProperty("damaged", hurt);
        data.addProperty("remainingHealth", monster.m_21223_());
        return new SkillResult(true, hurt
                ? "Struck the " + monster.m_6095_() + "."
                : "The " + monster.m_6095_() + " shrugged it off.", data, "");
    }

    private static Optional<Monster> nearestHostile(AgentEntity agent) {
        List<Monster> monsters = agent.m_9236_().m_6443_(
                Monster.class,
                agent.m_20191_().m_82400_(ENGAGE_RANGE),
                LivingEntity::m_6084_);
        // An empty list gives an empty Optional, which execute turns into NO_TARGET.
        return monsters.stream().min(Comparator.comparingDouble(agent::m_20280_));
    }
}
