package com.veldazo.customsoul.gameplay.activity;

import java.util.Locale;

/**
 * What the soul is currently occupied with. Bounded and data-driven, mirroring
 * {@link com.veldazo.customsoul.gameplay.mood.Mood}.
 */
public enum Activity {
    /** Nothing in particular — standing still. */
    STAY,
    /** Idle shuffling around the current spot. */
    WANDER,
    /** Drifting after a far-off owner. */
    FOLLOW_OWNER,
    /** Going to the owner who has just arrived. */
    APPROACH_OWNER,
    /** Sitting/standing still to recover energy. */
    REST,
    /** Looking over nearby food for a snack. */
    FORAGE,
    /** Moving away from a perceived threat. */
    FLEE,
    /** Pausing to look around with interest. */
    SURVEY;

    /** How long the activity generally lasts, in server ticks. */
    public int durationTicks() {
        // The switch has no default, so adding a constant without a duration here fails to
        // compile. REST runs longest at 400 ticks and STAY shortest at 60.
        return switch (this) {
            case FOLLOW_OWNER, APPROACH_OWNER, FORAGE, FLEE -> 100;
            case WANDER -> 140;
            case REST -> 400;
            case STAY -> 60;
            case SURVEY -> 80;
        };
    }

    /** Activities that drive the body along the ground. */
    public boolean moves() {
        return this == WANDER || this == FOLLOW_OWNER || this == APPROACH_OWNER
                || this == FORAGE || this == FLEE;
    }

    /** Walking speed used while performing the activity; 0 when stationary. */
    public double speed() {
        // This is nonzero for exactly the constants where moves() is true. Keep the two in step
        // when adding a moving activity.
        return switch (this) {
            case FLEE -> 1.4;
            case APPROACH_OWNER, FORAGE -> 1.1;
            case FOLLOW_OWNER -> 0.9;
            case WANDER -> 0.9;
            default -> 0.0;
        };
    }

    /**
     * Locale.ROOT keeps the id the same whatever the default locale is.
     */
    public String id() {
        return name().toLowerCase(Locale.ROOT);
    }
}
