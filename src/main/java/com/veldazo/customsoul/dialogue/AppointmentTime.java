/*
 * Turns relative time words in Chinese or English chat text into a delay in milliseconds from a
 * given moment. hasTimePhrase decides whether any day word, part-of-day word or same-clock phrase
 * is present, and delayMillis computes the delay only when it is. The day and the hour are chosen
 * independently by dayOffset and hourOfDay, and matching is always a case-insensitive substring
 * test. stripTimeWords removes those same words so the remaining text can be used on its own.
 */
package com.veldazo.customsoul.dialogue;

import java.time.Duration;
import java.time.ZonedDateTime;
import java.util.Locale;
import java.util.Optional;
import java.util.regex.Pattern;

/**
 * Extracts simple relative appointment delays from everyday dialogue.
 *
 * <p>The parser handles common relative day/time words, returns nothing when no time phrase
 * is found, and clamps delays to at most {@link #MAX_DELAY_MILLIS}.</p>
 */
public final class AppointmentTime {
    /**
     * Seven days, 604,800,000 ms, is the upper bound applied by clamp.
     */
    public static final long MAX_DELAY_MILLIS = 7L * 24L * 60L * 60L * 1000L;

    /**
     * When two alternatives can start at the same place, the leftmost match wins, so "day after
     * tomorrow" is removed whole, and "tonight" is consumed before "night" can match inside it.
     */
    private static final Pattern TIME_WORDS = Pattern.compile(
            "明天|后天|今天|今晚|下周|早上|上午|中午|下午|晚上|这个时候|到时候|到点|"
                    + "tomorrow|tonight|today|next week|day after tomorrow|morning|afternoon|evening|night|same time",
            Pattern.CASE_INSENSITIVE);

    private AppointmentTime() {
    }

    public static boolean hasTimePhrase(String message) {
        if (message == null || message.isBlank()) {
            return false;
        }
        return dayOffset(message) >= 0 || hourOfDay(message) != null
                || contains(message, "这个时候") || contains(message, "same time");
    }

    /**
     * Empty when the message is blank or has no time phrase, or when now is null; otherwise the
     * delay is always between 1 ms and MAX_DELAY_MILLIS.
     */
    public static Optional<Long> delayMillis(String message, ZonedDateTime now) {
        if (message == null || message.isBlank() || now == null || !hasTimePhrase(message)) {
            return Optional.empty();
        }
        int dayOffset = dayOffset(message);
        Integer hour = hourOfDay(message);
        boolean sameClock = contains(message, "这个时候") || contains(message, "same time");
        // With no day word, the target is the next top of the hour, moved to the named hour if one
        // was given. At 16:20, "afternoon" gives 15:00, which has passed, so it becomes tomorrow
        // 15:00 (22h40m). With no hour, 16:00 gives tomorrow 16:00. The same clock with no hour
        // keeps the minutes, so at 16:20 it gives tomorrow 16:20.
        if (dayOffset < 0) {
            ZonedDateTime target = sameClock && hour == null ? now : now.withMinute(0).withSecond(0).withNano(0);
            if (hour != null) {
                target = target.withHour(hour);
            }
            if (!target.isAfter(now)) {
                target = target.plusDays(1);
            }
            return Optional.of(clamp(Duration.between(now, target).toMillis()));
        }
        // With a day word, at 16:20 "tomorrow morning" gives 08:00 the next day, 15h40m away.
        // "Next week evening" gives 7d2h40m, which is clamped to seven days.
        ZonedDateTime target = now.plusDays(dayOffset);
        if (hour != null) {
            target = target.withHour(hour).withMinute(0).withSecond(0).withNano(0);
        } else if (!sameClock) {
            // With no hour and no same-clock phrase, the current hour and minute are kept but
            // seconds are dropped, so "tomorrow" said at 16:20:45 is 23h59m15s away.
            target = target.withHour(now.getHour()).withMinute(now.getMinute()).withSecond(0).withNano(0);
        }
        long delay = Duration.between(now, target).toMillis();
        // A day word with a past hour moves forward by one day. At 16:20, "today afternoon" gives
        // 15:00, which is -1h20m, so the delay becomes 22h40m.
        if (delay <= 0L) {
            delay += 24L * 60L * 60L * 1000L;
        }
        return Optional.of(clamp(delay));
    }

    public static String stripTimeWords(String message) {
        if (message == null || message.isBlank()) {
            return "";
        }
        // For "tomorrow morning, meet me here", both words become spaces, whitespace collapses,
        // and the leading comma is removed, leaving "meet me here".
        String value = TIME_WORDS.matcher(message).replaceAll(" ");
        value = value.replaceAll("(?i)\\s+", " ").strip();
        value = value.replaceAll("^[，,。.、!！?？;；:：\\s]+", "");
        return value.strip();
    }

    /**
     * "Day after tomorrow" is tested first because it contains "tomorrow" and would otherwise give
     * 1.
     */
    private static int dayOffset(String message) {
        if (contains(message, "后天") || contains(message, "day after tomorrow")) {
            return 2;
        }
        if (contains(message, "明天") || contains(message, "tomorrow")) {
            return 1;
        }
        if (contains(message, "今天") || contains(message, "今晚")
                || contains(message, "tonight") || contains(message, "today")) {
            return 0;
        }
        if (contains(message, "下周") || contains(message, "next week")) {
            return 7;
        }
        return -1;
    }

    /**
     * The first match in this order wins. "Morning" with "evening" in the same message gives 8,
     * and "tonight" gives 19 before the later "night" test, which it also contains, can give 21.
     */
    private static Integer hourOfDay(String message) {
        if (contains(message, "早上") || contains(message, "上午") || contains(message, "morning")) {
            return 8;
        }
        if (contains(message, "中午")) {
            return 12;
        }
        if (contains(message, "下午") || contains(message, "afternoon")) {
            return 15;
        }
        if (contains(message, "今晚") || contains(message, "晚上")
                || contains(message, "tonight") || contains(message, "evening")) {
            return 19;
        }
        if (contains(message, "night")) {
            return 21;
        }
        return null;
    }

    /**
     * Both sides are lowercased with Locale.ROOT on every call, so the result does not depend on
     * the default locale.
     */
    private static boolean contains(String message, String needle) {
        return message.toLowerCase(Locale.ROOT).contains(needle.toLowerCase(Locale.ROOT));
    }

    private static long clamp(long millis) {
        return Math.max(1L, Math.min(MAX_DELAY_MILLIS, millis));
    }
}
