/*
 * Five memory categories. Each has a short id, and its translated name comes from that id. fromId
 * accepts the id, the constant name or the localized label. inferFromKey reads an id prefix. Both
 * fall back to FACT, so stored or typed values always resolve to some category.
 */
package com.veldazo.customsoul.memory;

import java.util.Locale;

import net.minecraft.network.chat.Component;

/**
 * 长期记忆的分类。
 */
public enum MemoryCategory {
    /** 偏好与好恶，例如"最爱的颜色：蓝色"。 */
    PREFERENCE("pref"),
    /** 稳定的玩家/世界事实。 */
    FACT("fact"),
    /** 位置坐标或建筑点。 */
    PLACE("place"),
    /** 尚未完成的计划、约定或交接。 */
    PLAN("plan"),
    /** 短期或临时的信息。 */
    TEMPORARY("temp");

    /**
     * The short form used in keys, in stored metadata and by fromId.
     */
    private final String id;

    MemoryCategory(String id) {
        this.id = id;
    }

    public String id() {
        return id;
    }

    public String translationKey() {
        return "memory.customsoul.category." + id;
    }

    public Component displayName() {
        return Component.m_237115_(translationKey());
    }

    /**
     * Resolved through the current translation, so the result depends on the loaded language.
     */
    public String localizedLabel() {
        return displayName().getString();
    }

    /**
     * 按标识名、枚举名或本地化名称解析类别。未识别的值归为 {@link #FACT}。
     */
    public static MemoryCategory fromId(String raw) {
        if (raw == null || raw.isBlank()) {
            return FACT;
        }
        String trimmed = raw.trim();
        String lower = trimmed.toLowerCase(Locale.ROOT);
        for (MemoryCategory category : values()) {
            // Any of three forms matches. "pref", "PREFERENCE" and the localized label of
            // PREFERENCE all give PREFERENCE. The label is compared using the trimmed input, not
            // its lower-cased copy.
            if (category.id.equals(lower) || category.name().toLowerCase(Locale.ROOT).equals(lower)
                || category.localizedLabel().equalsIgnoreCase(trimmed)) {
                return category;
            }
        }
        return FACT;
    }

    /**
     * 根据记忆键前缀推断类别，例如"place:coords"或"plan_bridge"；
     * 匹配不上的归为 {@link #FACT}。
     */
    public static MemoryCategory inferFromKey(String key) {
        if (key == null || key.isBlank()) {
            return FACT;
        }
        String lower = key.toLowerCase(Locale.ROOT);
        for (MemoryCategory category : values()) {
            // A separator must follow the id. "place:coords" gives PLACE and "temp_x" gives
            // TEMPORARY, but "placeholder" gives FACT.
            if (lower.startsWith(category.id + "_") || lower.startsWith(category.id + ":")) {
                return category;
            }
        }
        return FACT;
    }
}
