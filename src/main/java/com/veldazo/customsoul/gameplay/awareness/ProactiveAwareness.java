package com.veldazo.customsoul.gameplay.awareness;

/**
 * Pure decision logic for environment-proactive remarks: a deterministic
 * chooser that picks at most one kind of spontaneous remark from a world-state snapshot,
 * plus the cooldown rules that keep an agent from chattering on every tick.
 * <p>
 * No Minecraft dependency. The stateful ticker lives in {@link ProactiveAwarenessManager},
 * which also checks the config toggle before anything is spoken.
 */
public final class ProactiveAwareness {
    /** Minimum gap between any two proactive remarks from the same agent. */
    public static final long COOLDOWN_MILLIS = 120_000L;
    /** Owner-hurt and hunger remarks use a longer cooldown. */
    public static final long DISTRESS_COOLDOWN_MILLIS = 300_000L;
    /** Minimum gap between two night remarks. */
    public static final long NIGHT_COOLDOWN_MILLIS = 600_000L;
    /** How close the owner must be for owner-specific remarks. */
    public static final double OWNER_NEAR_DISTANCE = 8.0D;

    private ProactiveAwareness() {
    }

    /** The kind of spontaneous remark worth speaking right now. */
    public enum Remark {
        /** Owner returned after being away. */
        OWNER_RETURNED,
        /** Owner is badly hurt. */
        OWNER_HURT,
        /** Agent is hungry. */
        HUNGRY,
        /** Night has fallen while the owner is near. */
        NIGHT,
        /** Nothing worth saying. */
        NONE
    }

    /** World-state snapshot the decision is made from. */
    public record State(boolean ownerPresent,
                        boolean ownerReturned,
                        float ownerHealth,
                        boolean night,
                        int hunger,
                        long nowMillis,
                        long lastRemarkMillis,
                        long lastNightRemarkMillis) {
    }

    /**
     * Choose at most one remark. Priority: owner-in-distress > owner-returned >
     * hunger > night: each subject to its cooldown so remarks stay rare.
     */
    public static Remark choose(State s) {
        if (s == null || !s.ownerPresent()) return Remark.NONE;
        // One shared timestamp covers every remark kind, including NIGHT.
        long since = s.nowMillis() - s.lastRemarkMillis();
        // A health of exactly 0 is not treated as hurt. While this remark's cooldown runs it
        // returns NONE rather than falling through, so no lower remark fires either.
        if (s.ownerHealth() > 0F && s.ownerHealth() <= 0.35F) {
            return since >= DISTRESS_COOLDOWN_MILLIS ? Remark.OWNER_HURT : Remark.NONE;
        }
        // A return only needs the 2-minute gap, but that gap is measured from any earlier remark.
        if (s.ownerReturned() && since >= COOLDOWN_MILLIS) return Remark.OWNER_RETURNED;
        // Hunger of 80 or more also blocks NIGHT until its 5-minute cooldown ends.
        if (s.hunger() >= 80) {
            return since >= DISTRESS_COOLDOWN_MILLIS ? Remark.HUNGRY : Remark.NONE;
        }
        // NIGHT checks only its own 10-minute timestamp and skips the shared cooldown, so it can
        // follow another remark immediately.
        if (s.night() && s.nowMillis() - s.lastNightRemarkMillis() >= NIGHT_COOLDOWN_MILLIS) {
            return Remark.NIGHT;
        }
        return Remark.NONE;
    }

    /** Locale key for a remark; concrete wording is localization, not logic. */
    public static String translationKey(Remark remark) {
        // NONE maps to no real key. Callers translate only the other remarks.
        return switch (remark) {
            case OWNER_RETURNED -> "proactive.customsoul.owner_returned";
            case OWNER_HURT -> "proactive.customsoul.owner_hurt";
            case HUNGRY -> "proactive.customsoul.hungry";
            case NIGHT -> "proactive.customsoul.night";
            case NONE -> "";
        };
    }
}
