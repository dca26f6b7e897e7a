/*
 * Reads a game-state block of key=value lines from system messages into an immutable record, then
 * derives readable views from it. parse picks the last message containing the state marker and
 * hands it to parseBlock, which looks up each key through value and converts it with longValue,
 * position or pair. A missing or unparsable number becomes a marker (-1, or zeros for position).
 * available, clock and dayPhase test those markers before using a field, and clock and dayPhase
 * both work on the 24000-tick day.
 */
package com.veldazo.customsoul.brain.offline;

import java.util.Locale;

/**
 * A small parser for the game-state block carried in the system messages:
 * dimension, position, time, weather and condition.
 *
 * Every field has a neutral default, so a block with missing or garbled lines
 * still yields a valid snapshot.
 */
public record GameStateSnapshot(
        String dimension,
        double x,
        double y,
        double z,
        long dayTime,
        String weather,
        double health,
        double maxHealth,
        int food,
        int experienceLevel,
        String mainHand,
        String inventory
) {
    /**
     * Uses -1 for time, health, food and experience and an empty dimension, so available() is
     * false for it.
     */
    private static final GameStateSnapshot EMPTY =
            new GameStateSnapshot("", 0d, 0d, 0d, -1L, "", -1d, -1d, -1, -1, "", "");

    /** The unavailable snapshot used when no state block was present. */
    public static GameStateSnapshot empty() {
        return EMPTY;
    }

    public boolean available() {
        // True once dayTime parsed to a non-negative value or a dimension line was found; other
        // fields may still hold markers.
        return dayTime >= 0 || !dimension.isEmpty();
    }

    public boolean hasPosition() {
        // Tests only the dimension, so a block with a dimension but a bad position line still
        // reports a position of 0,0,0.
        return !dimension.isEmpty();
    }

    public boolean isRaining() {
        return "rain".equals(weather) || "thunder".equals(weather);
    }

    public boolean isThundering() {
        return "thunder".equals(weather);
    }

    /**
     * Extracts a snapshot from system messages holding a game-state block. The
     * last block wins, so a refreshed block supersedes an earlier one.
     */
    public static GameStateSnapshot parse(Iterable<String> systemMessages) {
        GameStateSnapshot snapshot = EMPTY;
        for (String message : systemMessages) {
            if (message == null || !message.contains("Current game state:")) {
                continue;
            }
            // Each matching message replaces the snapshot outright; fields are not merged, so a
            // later block lacking a key drops the earlier value.
            snapshot = parseBlock(message);
        }
        return snapshot;
    }

    static GameStateSnapshot parseBlock(String block) {
        String dimension = value(block, "dimension");
        double[] position = position(block);
        long dayTime = longValue(block, "dayTime", -1L);
        String weather = value(block, "weather");
        double[] health = pair(block, "health");
        int food = (int) longValue(block, "food", -1L);
        int experience = (int) longValue(block, "experienceLevel", -1L);
        String mainHand = value(block, "mainHand");
        String inventory = value(block, "inventory");
        return new GameStateSnapshot(dimension, position[0], position[1], position[2],
                dayTime, weather, health[0], health[1], food, experience, mainHand, inventory);
    }

    private static String value(String block, String key) {
        String prefix = key + "=";
        // The first line starting with key= wins; a space before the equals sign prevents a match.
        for (String line : block.split("\n")) {
            String trimmed = line.strip();
            if (trimmed.startsWith(prefix)) {
                return trimmed.substring(prefix.length()).strip();
            }
        }
        return "";
    }

    private static long longValue(String block, String key, long fallback) {
        try {
            String raw = value(block, key);
            // Parsed as a double then truncated, so "20.0" gives 20 and "2.9" gives 2.
            return raw.isEmpty() ? fallback : (long) Double.parseDouble(raw);
        } catch (NumberFormatException exception) {
            return fallback;
        }
    }

    private static double[] position(String block) {
        String raw = value(block, "position");
        String[] parts = raw.split(",");
        // Needs exactly three comma parts; an empty or two-part value gives zeros.
        if (parts.length != 3) {
            return new double[]{0d, 0d, 0d};
        }
        try {
            return new double[]{Double.parseDouble(parts[0].strip()),
                    Double.parseDouble(parts[1].strip()),
                    Double.parseDouble(parts[2].strip())};
        } catch (NumberFormatException exception) {
            return new double[]{0d, 0d, 0d};
        }
    }

    private static double[] pair(String block, String key) {
        String raw = value(block, key);
        // Expects current/max, e.g. "18.5/20" gives 18.5 and 20; anything but two parts gives -1
        // for both.
        String[] parts = raw.split("/");
        if (parts.length != 2) {
            return new double[]{-1d, -1d};
        }
        try {
            return new double[]{Double.parseDouble(parts[0].strip()),
                    Double.parseDouble(parts[1].strip())};
        } catch (NumberFormatException exception) {
            return new double[]{-1d, -1d};
        }
    }

    /** Formats the in-game clock as HH:MM (server time 0 is 06:00). */
    public String clock() {
        if (dayTime < 0) {
            return "";
        }
        // Adds 6000 so tick 0 reads 06:00; e.g. 1500 becomes 7500, hour 7, minute 500*60/1000 =
        // 30, giving 07:30, while 18000 wraps to 0 and gives 00:00.
        long ticks = Math.floorMod(dayTime + 6000L, 24000L);
        long hours = ticks / 1000L;
        long minutes = (ticks % 1000L) * 60L / 1000L;
        return String.format(Locale.ROOT, "%02d:%02d", hours, minutes);
    }

    /** A coarse lower-case time-of-day word. */
    public String dayPhase() {
        if (dayTime < 0) {
            return "";
        }
        // Uses raw ticks without the clock offset; e.g. 12500 falls between 12000 and 13799 and
        // gives sunset.
        long ticks = Math.floorMod(dayTime, 24000L);
        if (ticks < 1000L) {
            return "morning";
        }
        if (ticks < 6000L) {
            return "day";
        }
        if (ticks < 12000L) {
            return "afternoon";
        }
        if (ticks < 13800L) {
            return "sunset";
        }
        if (ticks < 22200L) {
            return "night";
        }
        return "dawn";
    }

    /** The dimension without its namespace, for natural speech. */
    public String dimensionName() {
        int colon = dimension.indexOf(':');
        // Cuts at the first colon only, e.g. minecraft:the_nether gives the_nether; with no colon
        // the value comes back unchanged.
        return colon < 0 ? dimension : dimension.substring(colon + 1);
    }
}
