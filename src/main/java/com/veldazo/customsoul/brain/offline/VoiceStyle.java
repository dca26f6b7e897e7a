package com.veldazo.customsoul.brain.offline;

import java.util.Locale;

/**
 * Each style holds the translation key of an optional flourish. NEUTRAL's empty key means no
 * flourish.
 */
public enum VoiceStyle {
    NEUTRAL(""),
    WARM("offline.customsoul.style.warm"),
    FORMAL("offline.customsoul.style.formal"),
    PLAYFUL("offline.customsoul.style.playful"),
    TSUNDERE("offline.customsoul.style.tsundere"),
    ENERGETIC("offline.customsoul.style.energetic"),
    GENTLE("offline.customsoul.style.gentle"),
    COOL("offline.customsoul.style.cool");

    private final String flourishKey;

    VoiceStyle(String flourishKey) {
        this.flourishKey = flourishKey;
    }

    public String flourishKey() {
        return flourishKey;
    }

    /**
     * Checks run in this order and the first match wins. A prompt with both playful and tsundere
     * markers therefore gives TSUNDERE, and "gentle-spoken" gives GENTLE before WARM's "gentle" is
     * looked at. Matching is by substring on lowercased text, and null or blank input gives
     * NEUTRAL.
     */
    public static VoiceStyle detect(String personaPrompt) {
        if (personaPrompt == null || personaPrompt.isBlank()) {
            return NEUTRAL;
        }
        String text = personaPrompt.toLowerCase(Locale.ROOT);

        if (any(text, "傲娇", "ツンデレ", "tsundere", "口是心非")) {
            return TSUNDERE;
        }
        if (any(text, "活泼", "元气", "开朗", "energetic", "cheerful", "bubbly", "lively")) {
            return ENERGETIC;
        }
        if (any(text, "轻声", "安静", "乖巧", "gentle-spoken", "soft-spoken", "shy", "quiet")) {
            return GENTLE;
        }
        if (any(text, "温柔", "体贴", "warm", "gentle", "caring", "kind-hearted")) {
            return WARM;
        }
        if (any(text, "恭敬", "正式", "礼貌", "formal", "polite", "respectful", "professional")) {
            return FORMAL;
        }
        if (any(text, "调皮", "爱开玩笑", "playful", "mischievous", "teasing", "silly")) {
            return PLAYFUL;
        }
        if (any(text, "冷静", "沉默", "冷淡", "cool", "calm", "stoic", "reserved", "cold")) {
            return COOL;
        }
        return NEUTRAL;
    }

    private static boolean any(String text, String... markers) {
        for (String marker : markers) {
            if (text.contains(marker)) {
                return true;
            }
        }
        return false;
    }
}
