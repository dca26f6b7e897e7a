package com.veldazo.customsoul.gameplay.activity;

import com.veldazo.customsoul.gameplay.affection.AffectionLevel;
import com.veldazo.customsoul.gameplay.mood.Mood;
import com.veldazo.customsoul.gameplay.mood.MoodSystem;

/**
 * Pure decision logic: given a snapshot of the soul's state it picks the next {@link Activity}.
 * No Minecraft types — the caller builds the {@link State}.
 * <p>
 * Priorities (highest first): safety (flee a real threat) → exhaustion (rest) →
 * need (forage when hungry) → social (approach / follow an attached owner) → comfort (rest at
 * night) → idle (wander / stay / survey).
 */
public final class ActivityScheduler {
    /** Distances (blocks) used to reason about the owner's position. */
    public static final double FOLLOW_DISTANCE = 6.0;
    public static final double COMFORT_DISTANCE = 4.0;

    private ActivityScheduler() {
    }

    /**
     * Snapshot of the soul. {@code roll} is a caller-supplied value, clamped to {@code [0,1]},
     * so the pick stays deterministic for a given input.
     */
    public record State(Mood mood,
                        AffectionLevel affection,
                        double ownerDistance,
                        int hunger,
                        int energy,
                        float healthFraction,
                        boolean threatNearby,
                        boolean ownerJustArrived,
                        boolean foodNearby,
                        boolean night,
                        float roll) {
        public static State of(Mood mood, AffectionLevel affection, double ownerDistance,
                               int hunger, int energy, float healthFraction, boolean threatNearby,
                               boolean ownerJustArrived, boolean foodNearby, boolean night, float roll) {
            return new State(mood, affection, ownerDistance, hunger, energy, healthFraction,
                    threatNearby, ownerJustArrived, foodNearby, night, roll);
        }
    }

    public static Activity choose(State s) {
        if (s == null) return Activity.STAY;
        // Clamping keeps out-of-range rolls predictable. For example, 1.3 acts as 1.0 and fails
        // every "roll <" test below.
        float roll = Math.max(0f, Math.min(1f, s.roll()));

        // Safety first: a real threat at low health means run.
        if (s.threatNearby() && s.healthFraction() < 0.5f) {
            return Activity.FLEE;
        }
        // Exhaustion forces rest before anything else.
        if (MoodSystem.shouldRest(s.energy())) {
            return Activity.REST;
        }
        // Hunger: seek nearby food before wandering off.
        if (s.foodNearby() && MoodSystem.shouldForage(s.hunger(), s.affection().threshold())) {
            return Activity.FORAGE;
        }
        // Social: only souls at least acquainted go to/follow the owner.
        boolean willing = s.affection().atLeast(AffectionLevel.ACQUAINTED);
        // Beyond 6 blocks this follows whether or not the owner just arrived. APPROACH_OWNER only
        // fires within 6 blocks, so the two branches never overlap.
        if (willing && s.ownerDistance() > FOLLOW_DISTANCE) {
            return Activity.FOLLOW_OWNER;
        }
        if (willing && s.ownerJustArrived() && s.ownerDistance() <= FOLLOW_DISTANCE) {
            return Activity.APPROACH_OWNER;
        }
        // Comfort: a close bond at night often stays put and rests.
        if (s.night() && s.affection().atLeast(AffectionLevel.CLOSE) && roll < 0.6f) {
            return Activity.REST;
        }
        // Idle: wander with a chance scaled by restlessness, otherwise stay or survey.
        float wander = MoodSystem.restlessness(s.energy(), s.mood()) * 0.5f;
        if (roll < wander) return Activity.WANDER;
        return roll < 0.75f ? Activity.STAY : Activity.SURVEY;
    }

    /** Whether an ongoing activity should be interrupted because the attached owner has drifted far. */
    public static boolean shouldInterruptForOwner(Activity current, State s) {
        // A null state never interrupts.
        if (s == null) return false;
        if (current == Activity.FLEE || current == Activity.FORAGE) return false;
        // The interrupt radius is twice FOLLOW_DISTANCE, so 12 blocks. FLEE and FORAGE are always
        // allowed to finish.
        return s.affection().atLeast(AffectionLevel.ACQUAINTED) && s.ownerDistance() > FOLLOW_DISTANCE * 2;
    }
}
