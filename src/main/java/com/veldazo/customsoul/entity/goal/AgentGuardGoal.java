package com.veldazo.customsoul.entity.goal;

import com.veldazo.customsoul.entity.AgentEntity;

import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.phys.Vec3;

/**
 * Guard duty: while an agent is guarding ({@link AgentEntity#isGuarding}) it attacks hostiles
 * within {@link #ENGAGE_RANGE}; otherwise it walks back to its guard post whenever it strays
 * beyond {@link #LEASH}.
 */
public final class AgentGuardGoal extends Goal {

    /** Stray distance from the guard post that triggers a return walk. */
    private static final double LEASH = 3.0;
    /**
     * Measured around the agent, not the post, so a chase can carry it past LEASH; it walks back
     * once nothing is in range.
     */
    private static final double ENGAGE_RANGE = 6.0;
    private static final float DAMAGE = 4.0F;
    private static final int ATTACK_COOLDOWN = 20;

    private final AgentEntity agent;
    private int attackCooldown;

    public AgentGuardGoal(AgentEntity agent) {
        this.agent = agent;
        // Also declares TARGET, since this goal picks and hits its own target.
        this.m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK, Flag.TARGET));
    }

    @Override
    public boolean m_8036_() {
        return agent.isGuarding() && agent.m_6084_();
    }

    @Override
    public boolean m_8045_() {
        return agent.isGuarding() && agent.m_6084_();
    }

    @Override
    public void m_8056_() {
        this.attackCooldown = 0;
    }

    @Override
    public void m_8041_() {
        agent.m_21573_().m_26573_();
    }

    @Override
    public void m_8037_() {
        // Without a post the goal stays active but does nothing, not even stop navigation.
        BlockPos post = agent.getGuardPos();
        if (post == null) {
            return;
        }

        Monster target = nearestHostile();
        if (target != null) {
            agent.m_21563_().m_24960_(target, 30.0F, 30.0F);
            double d = Math.sqrt(agent.m_20280_(target));
            // Beyond 2.5 blocks it closes in; within that it hits.
            if (d > 2.5) {
                agent.m_21573_().m_5624_(target, 1.2);
            } else if (attackCooldown <= 0) {
                // Set to 20, then decremented in the same tick, giving one hit every 20 ticks. The
                // cooldown only runs down while a hostile is in range.
                attackCooldown = ATTACK_COOLDOWN;
                target.m_6469_(agent.m_9236_().m_269111_().m_269333_(agent), DAMAGE);
            }
            if (attackCooldown > 0) {
                attackCooldown--;
            }
            return;
        }

        // Nothing hostile in range: stay leashed to the guard post.
        Vec3 postCentre = Vec3.m_82539_(post);
        if (agent.m_20182_().m_82554_(postCentre) > LEASH) {
            agent.m_21573_().m_26519_(postCentre.f_82479_, postCentre.f_82480_, postCentre.f_82481_, 1.0);
        } else {
            agent.m_21573_().m_26573_();
        }
    }

    /** The closest living hostile within {@link #ENGAGE_RANGE}, or {@code null}. */
    private Monster nearestHostile() {
        List<Monster> monsters = agent.m_9236_().m_6443_(
                Monster.class, agent.m_20191_().m_82400_(ENGAGE_RANGE), LivingEntity::m_6084_);
        // Nearest by squared distance; only living monsters were collected.
        return monsters.stream().min(Comparator.comparingDouble(agent::m_20280_)).orElse(null);
    }
}
