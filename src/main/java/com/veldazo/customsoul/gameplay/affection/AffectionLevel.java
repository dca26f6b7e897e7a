package com.veldazo.customsoul.gameplay.affection;

import java.util.Locale;

/**
 * The discrete affection rank derived from a continuous affection score. Skill unlocks key
 * off the level, not the raw number.
 */
public enum AffectionLevel {
    /**
     * Keep the constants in ascending threshold order. of(), next() and atLeast() all depend on
     * declaration order.
     */
    STRANGER(0, "stranger"),
    ACQUAINTED(10, "acquainted"),
    CLOSE(30, "close"),
    TRUSTED(60, "trusted"),
    BONDED(100, "bonded");

    private final int threshold;
    private final String id;

    AffectionLevel(int threshold, String id) {
        this.threshold = threshold;
        this.id = id;
    }

    /** Minimum affection score required to reach this level. */
    public int threshold() {
        return threshold;
    }

    public String id() {
        return id;
    }

    /** Translation key for the level name. */
    public String translationKey() {
        return "affection.customsoul.level." + id;
    }

    /** The next level up, or this level if already bonded. */
    public AffectionLevel next() {
        int idx = ordinal() + 1;
        // BONDED.next() returns BONDED instead of indexing past the array.
        return idx < values().length ? values()[idx] : this;
    }

    public boolean isMax() {
        return this == BONDED;
    }

    /** Whether this level is at least {@code other}. */
    public boolean atLeast(AffectionLevel other) {
        return this.ordinal() >= other.ordinal();
    }

    /** Affection points still needed to reach the next level (0 if bonded). */
    public int remainingToNext(int affection) {
        // The result is never negative. For example, CLOSE with 45 points needs 60 - 45 = 15, and
        // a score already past the next threshold gives 0.
        return isMax() ? 0 : Math.max(0, next().threshold() - affection);
    }

    /** Highest level whose threshold is {@code <= affection}. Clamped to BONDED at the top. */
    public static AffectionLevel of(int affection) {
        // The loop keeps the last level that matches, which relies on ascending order. Negative
        // scores still give STRANGER.
        AffectionLevel best = STRANGER;
        for (AffectionLevel level : values()) {
            if (affection >= level.threshold) {
                best = level;
            }
        }
        return best;
    }

    /** Minimum affection needed to unlock a given skill. Unknown skills need STRANGER. */
    public static AffectionLevel requirementFor(String skillId) {
        if (skillId == null) return STRANGER;
        // Matching ignores case, so "CORE.MINE" also needs CLOSE.
        return switch (skillId.toLowerCase(Locale.ROOT)) {
            case "core.follow", "core.wait", "core.come", "core.look_around" -> STRANGER;
            case "core.goto", "core.dance", "core.collect", "core.scout", "core.attack" -> ACQUAINTED;
            case "core.harvest", "core.mine", "core.guard", "core.light", "build.construct" -> CLOSE;
            case "core.goto_dimension", "core.tend" -> TRUSTED;
            default -> STRANGER;
        };
    }
}
