package com.veldazo.customsoul.brain.offline;

import java.util.List;

/**
 * Reads facts about the agent that are embedded in the system prompt as plain
 * lines: the display name ({@code The agent's display name is "X".}) and the
 * inner state ({@code Your current state: ...}).
 */
public final class OfflineContext {
    private static final String PREFIX = "The agent's display name is \"";
    private static final String SUFFIX = "\".";

    private OfflineContext() {
    }

    /** Builds the display-name line that {@link #parseName} reads back. */
    public static String identityLine(String displayName) {
        // Quotes and line breaks are blanked so the name cannot end the line early at a stray '".'
        // or spill onto another line; null gives an empty name.
        String safe = displayName == null ? "" : displayName.replaceAll("[\\r\\n\"]", " ")
                .replaceAll("\\s+", " ").strip();
        return PREFIX + safe + SUFFIX;
    }

    /**
     * The agent's inner state that the dialogue layer folds into its replies.
     */
    public record SelfState(String mood, int hunger, int energy, String bond) {
        public static SelfState unknown() {
            // These values match the per-field fallbacks used by parseSelfState.
            return new SelfState("content", 0, 100, "stranger");
        }
    }

    private static final String STATE_PREFIX = "Your current state: ";

    /** Builds the inner-state line that {@link #parseSelfState} reads back. */
    public static String selfStateLine(String mood, int hunger, int energy, String bond) {
        // Mood and bond are reduced to letters, digits and underscores, so they cannot carry the
        // comma or period that field() splits on.
        return STATE_PREFIX + "mood=" + safe(mood) + ", hunger=" + hunger
                + ", energy=" + energy + ", bond=" + safe(bond) + ".";
    }

    /** Extracts the inner state, defaulting every field that is missing or garbled. */
    public static SelfState parseSelfState(List<String> systemMessages) {
        if (systemMessages == null) {
            return SelfState.unknown();
        }
        // The first message holding the state line wins; later ones are ignored.
        for (String message : systemMessages) {
            if (message == null) {
                continue;
            }
            int start = message.indexOf(STATE_PREFIX);
            if (start < 0) {
                continue;
            }
            String body = message.substring(start + STATE_PREFIX.length());
            String mood = field(body, "mood", "content");
            int hunger = (int) number(body, "hunger", 0d);
            int energy = (int) number(body, "energy", 100d);
            String bond = field(body, "bond", "stranger");
            return new SelfState(mood, hunger, energy, bond);
        }
        return SelfState.unknown();
    }

    private static String field(String body, String key, String fallback) {
        String marker = key + "=";
        int start = body.indexOf(marker);
        if (start < 0) {
            return fallback;
        }
        int from = start + marker.length();
        // A value ends at the nearer of the next comma and the next period, else the end; e.g.
        // "bond=friend." gives "friend".
        int end = body.indexOf(',', from);
        int period = body.indexOf('.', from);
        if (end < 0 || (period >= 0 && period < end)) {
            end = period;
        }
        if (end < 0) {
            end = body.length();
        }
        String value = body.substring(from, end).strip();
        // An empty value falls back; any other value is reduced to letters, digits and
        // underscores.
        return value.isEmpty() ? fallback : safe(value);
    }

    private static double number(String body, String key, double fallback) {
        try {
            // The fallback is passed as text, so a missing key parses back to the fallback itself.
            return Double.parseDouble(field(body, key, String.valueOf(fallback)));
        } catch (NumberFormatException exception) {
            return fallback;
        }
    }

    /** Keeps only letters, digits and underscores. */
    private static String safe(String value) {
        return value == null ? "" : value.replaceAll("[^A-Za-z0-9_]", "");
    }

    /**
     * Extracts the agent's display name from any system message that carries it.
     *
     * @return the name, or an empty string when no such line is present
     */
    public static String parseName(List<String> systemMessages) {
        if (systemMessages == null) {
            return "";
        }
        for (String message : systemMessages) {
            if (message == null) {
                continue;
            }
            int start = message.indexOf(PREFIX);
            if (start < 0) {
                continue;
            }
            int from = start + PREFIX.length();
            // Without the closing '".' after the name the message is skipped and the search goes
            // on.
            int end = message.indexOf(SUFFIX, from);
            if (end < 0) {
                continue;
            }
            return message.substring(from, end).strip();
        }
        return "";
    }
}
