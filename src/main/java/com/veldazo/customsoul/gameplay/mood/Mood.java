/*
 * Six agent moods, each with a lowercase id that builds its translation and remark keys and that
 * parse maps back without regard to case. The negative and upbeat groups and the per-mood
 * willingness factor let rule code weigh behaviour. CONTENT belongs to neither group.
 */
package com.veldazo.customsoul.gameplay.mood;

import java.util.Locale;

/**
 * 智能体情绪状态。完全由规则计算。
 */
public enum Mood {
    /** 开心 */
    HAPPY("happy"),
    /** 平静 */
    CONTENT("content"),
    /** 饥饿 */
    HUNGRY("hungry"),
    /** 疲惫 */
    TIRED("tired"),
    /** 兴奋 */
    EXCITED("excited"),
    /** 难过 */
    SAD("sad");

    private final String id;

    Mood(String id) {
        this.id = id;
    }

    public String id() {
        return id;
    }

    public String translationKey() {
        return "mood.customsoul." + id;
    }

    /**
     * 备注文案的翻译 key，与 {@link #translationKey()} 分离。
     */
    public String remarkKey() {
        return "mood.customsoul.remark." + id;
    }

    /**
     * 是否处于负面情绪。
     */
    public boolean isNegative() {
        return this == SAD || this == HUNGRY || this == TIRED;
    }

    /**
     * 是否处于正面/活跃情绪。
     */
    public boolean isUpbeat() {
        return this == HAPPY || this == EXCITED;
    }

    /**
     * 该情绪对应的意愿系数（0~1）。
     */
    public float willingness() {
        // The switch has no default, so a new constant without a case here will not compile.
        // Values fall from 1.0 for EXCITED to 0.3 for SAD.
        return switch (this) {
            case EXCITED -> 1.0f;
            case HAPPY -> 0.9f;
            case CONTENT -> 0.75f;
            case HUNGRY, TIRED -> 0.45f;
            case SAD -> 0.3f;
        };
    }

    /**
     * 从存储字串解析情绪，未知值回落到 {@link #CONTENT}。
     */
    public static Mood parse(String value) {
        if (value == null) {
            return CONTENT;
        }
        // Root-locale lower-casing lets a stored "HAPPY" match. An empty or unknown string falls
        // through to CONTENT, as null does.
        String normalized = value.toLowerCase(Locale.ROOT);
        for (Mood mood : values()) {
            if (mood.id.equals(normalized)) {
                return mood;
            }
        }
        return CONTENT;
    }
}
