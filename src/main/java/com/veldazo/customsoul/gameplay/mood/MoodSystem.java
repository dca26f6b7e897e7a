/*
 * Plain integer rules for an agent's hunger and energy on a 0 to 100 scale. Elapsed ticks and
 * activity move the values and meals restore them. moodOf folds them, with affection and recent
 * hurt or praise, into a Mood. shouldForage, shouldRest and restlessness read the same numbers.
 * Every hunger or energy update ends in clamp, so results stay in range even when the input was
 * out of range.
 */
package com.veldazo.customsoul.gameplay.mood;

/**
 * 模组侧的 Soul 状态规则系统。
 *
 * <p>纯数值计算（无 Minecraft 依赖），负责：随时间或活动变化饥饿/精力、进餐恢复、
 * 由当前状态推导心情，以及判断是否该主动觅食/休息。</p>
 *
 * <p>饥饿/精力以 0~100 表示（饥饿越高越饿，精力越高越充沛）。</p>
 */
public final class MoodSystem {
    public static final int MIN = 0;
    public static final int MAX = 100;

    /** 饥饿每流逝该 tick 数增加 1。 */
    public static final int TICKS_PER_HUNGER_POINT = 500;
    /** 活跃时精力每该 tick 数消耗 1。 */
    public static final int TICKS_PER_ENERGY_POINT = 60;
    /** 休息时精力每该 tick 数恢复 1。 */
    public static final int TICKS_PER_RECOVERY_POINT = 30;

    private MoodSystem() {
    }

    public static int clamp(int value) {
        return Math.max(MIN, Math.min(MAX, value));
    }

    /**
     * 基于已流逝的游戏时间，计算新的饥饿值。
     */
    public static int hungerAfter(int hunger, long elapsedTicks) {
        if (elapsedTicks <= 0L) {
            return clamp(hunger);
        }
        // Integer division drops partial points: 999 ticks adds 1 and 499 adds 0. Zero or negative
        // elapsed time only clamps.
        return clamp(hunger + (int) (elapsedTicks / TICKS_PER_HUNGER_POINT));
    }

    /**
     * 基于已流逝的游戏时间，计算新的精力值。
     *
     * @param moving true 表示活跃（消耗），false 表示休息（恢复）。
     */
    public static int energyAfter(int energy, long elapsedTicks, boolean moving) {
        if (elapsedTicks <= 0L) {
            return clamp(energy);
        }
        if (moving) {
            // The floor of 1 means any positive elapsed time moves energy by at least one point.
            // For example, 10 ticks while moving costs 1, although 10 / 60 is 0.
            return clamp(energy - (int) Math.max(1L, elapsedTicks / TICKS_PER_ENERGY_POINT));
        }
        return clamp(energy + (int) Math.max(1L, elapsedTicks / TICKS_PER_RECOVERY_POINT));
    }

    /**
     * 进餐：按饱食值降低饥饿（至少 10）。
     */
    public static int hungerAfterMeal(int hunger, int nutrition) {
        // Each nutrition point removes 2 hunger, with at least 10 removed. Nutrition 3 gives 10
        // and nutrition 8 gives 16.
        return clamp(hunger - Math.max(10, nutrition * 2));
    }

    public static int energyAfterMeal(int energy) {
        return clamp(energy + 10);
    }

    /**
     * 由数值状态推导当前心情。挨打优先于饥饿/疲惫/喜悦。
     */
    public static Mood moodOf(int hunger, int energy, int affection, boolean recentlyHurt, boolean recentlyPraised) {
        // Checks run in priority order, so the first match wins. With hunger 90 and recent praise,
        // the result is HUNGRY, not EXCITED.
        if (recentlyHurt) {
            return Mood.SAD;
        }
        if (hunger >= 80) {
            return Mood.HUNGRY;
        }
        if (energy <= 15) {
            return Mood.TIRED;
        }
        if (recentlyPraised) {
            return Mood.EXCITED;
        }
        // High affection lowers the bar for HAPPY. Hunger 28 with energy 65 is HAPPY only when
        // affection is at least 100; otherwise it falls to CONTENT.
        if (affection >= 100 && hunger <= 30 && energy >= 60) {
            return Mood.HAPPY;
        }
        if (hunger <= 25 && energy >= 70) {
            return Mood.HAPPY;
        }
        return Mood.CONTENT;
    }

    /**
     * 判断是否"足够饿"，应该开始觅食(需同时已对主人足够亲近)。
     */
    public static boolean shouldForage(int hunger, int affection) {
        // The true range is hunger 45 to 79. At 80, moodOf already reports HUNGRY.
        return hunger >= 45 && hunger < 80 && affection >= 30;
    }

    /**
     * 判断是否足够疲惫，应停下来休息。
     */
    public static boolean shouldRest(int energy) {
        return energy <= 25;
    }

    /**
     * 以精力比例乘以心情意愿系数，结果限制在 0~1。
     */
    public static float restlessness(int energy, Mood mood) {
        float energyFactor = energy / 100.0f;
        // The energy share is not clamped before it is multiplied, only the product is. Energy 80
        // while CONTENT gives 0.8 × 0.75 = 0.6. Energy 120 while EXCITED gives 1.2, which is
        // capped to 1.0.
        return Math.max(0.0f, Math.min(1.0f, energyFactor * mood.willingness()));
    }

    /**
     * 将数值转换为 0~1 比例，供 GUI 使用。
     */
    public static float fraction(int value) {
        return clamp(value) / 100.0f;
    }
}
