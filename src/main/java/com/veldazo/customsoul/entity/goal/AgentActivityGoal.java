package com.veldazo.customsoul.entity.goal;

import com.veldazo.customsoul.agent.EntityAgentHandle;
import com.veldazo.customsoul.api.event.AgentActivityChangedEvent;
import com.veldazo.customsoul.entity.AgentEntity;
import com.veldazo.customsoul.entity.AgentMoveState;
import com.veldazo.customsoul.gameplay.activity.Activity;
import com.veldazo.customsoul.gameplay.activity.ActivityScheduler;

import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;

/**
 * Drives an {@link AgentEntity}'s autonomous behaviour.
 *
 * <p>Each chosen {@link Activity} runs for its own duration; after that the goal waits
 * {@link #DECISION_INTERVAL} ticks and then picks the next activity. The movement or looking
 * for an activity is issued once, when it is chosen.</p>
 *
 * <p>Runs only while the agent is in {@link AgentMoveState#IDLE} and not dancing. The choice is
 * made by {@link ActivityScheduler#choose} over an {@link ActivityScheduler.State} snapshot
 * (mood, affection, owner distance, hunger, energy, health, threat, owner arrival, nearby food,
 * night and a random roll).</p>
 */
public final class AgentActivityGoal extends Goal {

    /** Ticks to wait after an activity ends before the next decision. */
    private static final int DECISION_INTERVAL = 40;
    /**
     * Block radius around the agent's box for edible dropped items, used both for the hasFood flag
     * and for the FORAGE target.
     */
    private static final double FORAGE_RANGE = 10.0;
    /**
     * Any Monster within this radius of the agent's box sets the threat flag, whatever their
     * number or distance.
     */
    private static final double THREAT_RANGE = 8.0;
    /** Gap in ticks after which a re-appearing owner counts as "returned". */
    private static final long ARRIVAL_WINDOW = 200L;

    private final AgentEntity agent;
    /**
     * Starting from STAY, the first decision posts a change event only when the scheduler picks
     * something else.
     */
    private Activity activity = Activity.STAY;
    /** Ticks left on the current activity before it is re-decided. */
    private int remainingTicks;
    /**
     * Counts down only after the activity slot has run out; decide() waits for both counters.
     */
    private int decisionCooldown;
    /** The point the current activity moves toward, set when the activity is chosen. */
    private Vec3 target;
    /** Tick at which the owner was last seen; {@code MIN_VALUE} = never. */
    private long ownerSeenTick = Long.MIN_VALUE;
    /** True when the owner had been away before the latest sighting. */
    private boolean ownerWasAway = true;

    public AgentActivityGoal(AgentEntity agent) {
        this.agent = agent;
        // Declares MOVE and LOOK because this goal drives both the navigation and the look
        // control.
        this.m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
        // True only while the agent is IDLE with a blank dance project, so any move order or dance
        // keeps this goal from starting.
        return agent.getMoveState() == AgentMoveState.IDLE && agent.getDanceProject().isBlank();
    }

    @Override
    public boolean m_8045_() {
        // Stop as soon as an explicit instruction (move/dance) takes over.
        return agent.getMoveState() == AgentMoveState.IDLE && agent.getDanceProject().isBlank();
    }

    @Override
    public void m_8056_() {
        // Clearing the cooldown too means a restart mid-cooldown does not wait out the rest of it.
        this.decisionCooldown = 0;
        this.remainingTicks = 0; // decide on the very first tick
    }

    @Override
    public void m_8041_() {
        // Drops the last activity's path so the agent stops walking once this goal gives way.
        agent.m_21573_().m_26573_();
        // Back to STAY so the next run compares its first pick against STAY.
        this.activity = Activity.STAY;
        this.remainingTicks = 0;
    }

    @Override
    public void m_8037_() {
        // The tick that brings the count to zero already falls through to the cooldown. E.g. a
        // 100-tick slot is followed by 40 cooldown ticks, so the next decision comes 140 ticks
        // later. The counter keeps going negative during the cooldown.
        if (--remainingTicks > 0) {
            // A moving activity whose path has finished ends its slot early.
            if (activity.moves() && agent.m_21573_().m_26571_()) {
                remainingTicks = 0;
            }
            return;
        }
        if (decisionCooldown > 0) {
            decisionCooldown--;
            return;
        }
        decide();
    }

    /** Gather a state snapshot and adopt the scheduler's pick. */
    private void decide() {
        // decide() is reached only on a server level; any other level type would fail this cast.
        ServerLevel level = (ServerLevel) agent.m_9236_();
        ServerPlayer owner = ownerInRange();
        // With no owner in range the distance is Double.MAX_VALUE, so distance rules treat the
        // owner as infinitely far rather than at zero.
        double ownerDistance = owner == null
                ? Double.MAX_VALUE
                : Math.sqrt(agent.m_20280_(owner));

        long now = level.m_46467_();
        // Track the owner's presence: seeing them after a real absence is an "arrival".
        if (owner != null) {
            // Sightings are recorded only at decisions, so this measures the ticks between two
            // decisions that both saw the owner, not continuous presence.
            ownerWasAway = ownerSeenTick == Long.MIN_VALUE || now - ownerSeenTick > ARRIVAL_WINDOW;
            ownerSeenTick = now;
        }

        boolean threat = !level.m_45976_(Monster.class,
                agent.m_20191_().m_82400_(THREAT_RANGE)).isEmpty();
        boolean hasFood = nearestFood() != null;

        // Health is a fraction with the max clamped to at least 1; e.g. 10 of 20 gives 0.5.
        // Arrival also needs the owner in range now.
        ActivityScheduler.State state = ActivityScheduler.State.of(
                agent.getMood(), agent.getAffectionLevel(), ownerDistance,
                agent.getHunger(), agent.getEnergy(),
                agent.m_21223_() / Math.max(1f, agent.m_21233_()),
                threat, ownerWasAway && owner != null, hasFood,
                level.m_46462_(), level.m_213780_().m_188501_());

        Activity chosen = ActivityScheduler.choose(state);
        // On a change of activity, follow the owner instead when the scheduler says the
        // current activity should yield to them.
        if (chosen != activity && ActivityScheduler.shouldInterruptForOwner(activity, state)) {
            chosen = Activity.FOLLOW_OWNER;
        }
        // Posted before the field changes so listeners get both old and new; re-picking the same
        // activity renews its slot without an event.
        // Only an owned agent has a handle to post with.
        if (chosen != activity && agent.getOwnerUuid().isPresent()) {
            MinecraftForge.EVENT_BUS.post(new AgentActivityChangedEvent(
                    new EntityAgentHandle(agent), activity, chosen));
        }
        this.activity = chosen;
        this.remainingTicks = chosen.durationTicks();
        this.decisionCooldown = DECISION_INTERVAL;

        // Movement is issued only here, once per decision; the tick never re-issues it during the
        // slot.
        perform(chosen, level, owner);
    }

    /** Translate the chosen activity into movement / looking for this slot. */
    private void perform(Activity chosen, ServerLevel level, ServerPlayer owner) {
        // Activities that set no target, or find none, leave it null.
        this.target = null;
        // Clearing first means a pick that issues no path leaves the agent standing rather than on
        // its old route.
        agent.m_21573_().m_26573_();
        switch (chosen) {
            case WANDER -> {
                // Radius 8 yields spots 2 to 10 blocks away.
                Vec3 spot = randomSpot(level, 8.0);
                if (spot != null) {
                    this.target = spot;
                    agent.m_21573_().m_26519_(spot.f_82479_, spot.f_82480_, spot.f_82481_, chosen.speed());
                }
            }
            case FOLLOW_OWNER, APPROACH_OWNER -> {
                if (owner != null) {
                    this.target = owner.m_20182_();
                    agent.m_21573_().m_5624_(owner, chosen.speed());
                    agent.m_21563_().m_24960_(owner, 30.0F, 30.0F);
                }
            }
            case FORAGE -> {
                ItemEntity food = nearestFood();
                if (food != null) {
                    this.target = food.m_20182_();
                    agent.m_21573_().m_5624_(food, chosen.speed());
                }
            }
            case FLEE -> {
                // Six blocks straight away from the nearest monster in range, else a random spot.
                Monster threat = level.m_45976_(Monster.class, agent.m_20191_().m_82400_(THREAT_RANGE)).stream()
                        .min(Comparator.comparingDouble(agent::m_20280_)).orElse(null);
                Vec3 spot = threat == null ? randomSpot(level, 6.0)
                        : agent.m_20182_().m_82549_(agent.m_20182_().m_82546_(threat.m_20182_()).m_82541_().m_82490_(6.0));
                if (spot != null) {
                    this.target = spot;
                    agent.m_21573_().m_26519_(spot.f_82479_, spot.f_82480_, spot.f_82481_, chosen.speed());
                } else {
                    // A fixed diagonal step when no spot fits.
                    agent.m_21573_().m_26519_(agent.m_20185_() - 6, agent.m_20186_(),
                            agent.m_20189_() - 6, chosen.speed());
                }
            }
            case SURVEY -> {
                if (owner != null) {
                    agent.m_21563_().m_24960_(owner, 20.0F, 20.0F);
                } else {
                    // No owner in range: look toward a random nearby spot instead.
                    Vec3 spot = randomSpot(level, 6.0);
                    if (spot != null) {
                        // Looks one block above the sampled surface height.
                        agent.m_21563_().m_24950_(
                                spot.f_82479_, spot.f_82480_ + 1.0, spot.f_82481_, 20.0F, 20.0F);
                    }
                }
            }
            default -> {
                // Hold still — the cleared path above is the whole behaviour.
            }
        }
    }

    /**
     * The owner if online, in the same dimension, and within 48 blocks (squared 2304);
     * {@code null} otherwise.
     */
    private ServerPlayer ownerInRange() {
        return agent.getOwnerUuid()
                .map(uuid -> agent.m_9236_().m_7654_() == null ? null
                        : agent.m_9236_().m_7654_().m_6846_().m_11259_(uuid))
                .filter(p -> p != null && p.m_9236_() == agent.m_9236_())
                .filter(p -> agent.m_20280_(p) <= 2304.0)
                .orElse(null);
    }

    /** The closest edible dropped item within {@link #FORAGE_RANGE}, or {@code null}. */
    private ItemEntity nearestFood() {
        // The edibility filter is applied inside the query, so only food is ranked.
        List<ItemEntity> items = agent.m_9236_().m_6443_(ItemEntity.class,
                agent.m_20191_().m_82400_(FORAGE_RANGE),
                item -> isEdible(item.m_32055_()));
        ItemEntity best = null;
        double bestDistance = Double.MAX_VALUE;
        for (ItemEntity item : items) {
            double d = agent.m_20280_(item);
            // Squared distances are enough to rank; strict less-than keeps the first item found on
            // ties.
            if (d < bestDistance) {
                bestDistance = d;
                best = item;
            }
        }
        return best;
    }

    /** Is the stack a food item? */
    private static boolean isEdible(ItemStack stack) {
        // Empty stacks are rejected before the item is consulted.
        return !stack.m_41619_() && stack.m_41720_().m_41472_();
    }

    /**
     * A spot a few blocks from the agent (surface-sampled, height difference and collision
     * checked), or {@code null} when none of a handful of attempts fits.
     */
    private Vec3 randomSpot(ServerLevel level, double radius) {
        // Up to 8 tries at a uniform angle and a distance of 2 to 2 + radius blocks; null if all
        // fail.
        for (int attempt = 0; attempt < 8; attempt++) {
            double angle = level.m_213780_().m_188500_() * Math.PI * 2.0;
            double dist = 2.0 + level.m_213780_().m_188500_() * radius;
            double x = agent.m_20185_() + Math.cos(angle) * dist;
            double z = agent.m_20189_() + Math.sin(angle) * dist;
            // Samples the surface height of the column under the candidate.
            int surfaceY = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                    BlockPos.m_274561_(x, agent.m_20186_(), z).m_123341_(),
                    BlockPos.m_274561_(x, agent.m_20186_(), z).m_123343_());
            Vec3 candidate = new Vec3(x, surfaceY, z);
            if (Math.abs(surfaceY - agent.m_20186_()) > 6.0) {
                continue; // too far above or below the agent
            }
            // Moves the agent's own box by the offset to the candidate, so the check uses its real
            // size there.
            AABB box = agent.m_20191_().m_82383_(candidate.m_82546_(agent.m_20182_()));
            if (!level.m_45756_(agent, box)) {
                continue; // blocked at the surface we sampled
            }
            return candidate;
        }
        return null;
    }

    /** The current activity. */
    public Activity currentActivity() {
        return activity;
    }
}
