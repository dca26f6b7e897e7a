package com.veldazo.customsoul.gameplay.affection;

/**
 * Pure affection math. The score ranges {@code [MIN, MAX]} and rises/falls with owner
 * interactions. No Minecraft types.
 */
public final class AffectionSystem {
    public static final int MIN = 0;
    /**
     * MAX is above BONDED's threshold of 100, so every score from 100 to 200 is BONDED.
     */
    public static final int MAX = 200;

    /** A discrete interaction the owner can have with the soul, each with an affection delta. */
    public enum Interaction {
        FEED(1),
        FAVORITE_FEED(3),
        PRAISE(2),
        COMPLIMENT(2),
        APOLOGY(1),
        CHAT(1),
        HELPED(2),
        INSULT(-4),
        NEGLECT(-2);

        private final int delta;

        Interaction(int delta) {
            this.delta = delta;
        }

        public int delta() {
            return delta;
        }
    }

    private AffectionSystem() {
    }

    /** Apply one interaction. Always clamped to [MIN, MAX]. */
    public static int apply(int current, Interaction interaction) {
        // A null interaction still clamps the incoming score.
        if (interaction == null) return clamp(current);
        return clamp(current + interaction.delta());
    }

    /**
     * Natural decay after a number of missed days. Decay floors at the current level's
     * threshold so the soul never falls below its own rank.
     */
    public static int decay(int current, int missedDays) {
        if (missedDays <= 0) return clamp(current);
        // Decay removes one point per missed day. For example, 45 points (CLOSE, floor 30) after
        // 20 days lands on 30, not 25.
        int floor = AffectionLevel.of(current).threshold();
        return clamp(Math.max(floor, current - missedDays));
    }

    /** Returns the new level if this step crossed into a higher level, otherwise null. */
    public static AffectionLevel levelAfter(int before, int after) {
        AffectionLevel was = AffectionLevel.of(before);
        AffectionLevel now = AffectionLevel.of(after);
        // Only upward crossings are reported. Staying on the same level or dropping a level both
        // give null.
        return now.ordinal() > was.ordinal() ? now : null;
    }

    /** Whether a food counts as a "favorite" — high nutrition or any beneficial effect. */
    public static boolean isFavoriteFood(int nutrition, boolean hasBeneficialEffect) {
        return nutrition >= 8 || hasBeneficialEffect;
    }

    public static int clamp(int value) {
        return Math.max(MIN, Math.min(MAX, value));
    }

    /** Progress within the current level toward the next one, in [0,1]. */
    public static float progressToNext(int affection) {
        AffectionLevel level = AffectionLevel.of(affection);
        if (level.isMax()) return 1f;
        int lo = level.threshold();
        int hi = level.next().threshold();
        // This guards against dividing by zero if two thresholds were equal. For example, 20
        // points sits between 10 and 30, giving 0.5.
        if (hi <= lo) return 1f;
        return Math.max(0f, Math.min(1f, (affection - lo) / (float) (hi - lo)));
    }
}
