/*
 * Turns chat messages into timed reminders tied to an owner and an agent, keeps them in one static
 * list, stores that list as a JSON array in the world folder, and delivers each one when it falls
 * due. load binds a server and reads the file; trySchedule uses parse to build an entry and
 * appends it; tick fires due entries for owners who are online; list, remove and clear let an
 * owner see or drop only their own reminders. trySchedule, tick, remove and clear save after they
 * change the list, and save writes only while a server and a file are bound. Every method that
 * touches shared state synchronizes on the class.
 */
package com.veldazo.customsoul.dialogue;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.veldazo.customsoul.CustomSoulMod;
import com.veldazo.customsoul.agent.AgentManager;
import com.veldazo.customsoul.config.CustomSoulConfig;

import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.storage.LevelResource;

public final class ReminderManager {
    /**
     * Delays are held between five seconds and one day. Appointment delays may instead reach
     * AppointmentTime.MAX_DELAY_MILLIS.
     */
    private static final long MIN_DELAY_MS = 5_000L;
    private static final long MAX_DELAY_MS = 24L * 60L * 60L * 1_000L;
    private static final long MAX_APPOINTMENT_MS = AppointmentTime.MAX_DELAY_MILLIS;
    private static final int MAX_REMINDERS_PER_OWNER = 64;
    /**
     * Captures an integer amount and a unit word. In each alternation the longer spelling comes
     * before its prefix, so "minutes" is matched whole instead of stopping at "min" and leaving
     * "utes" in the content.
     */
    private static final Pattern DURATION = Pattern.compile(
            "(\\d+)\\s*(秒钟|秒|分钟|分|个小时|小时|时|seconds|second|sec|minutes|minute|min|hours|hour|hr)",
            Pattern.CASE_INSENSITIVE);
    private static final Pattern TRIGGER = Pattern.compile("提醒|叫我|记得|remind", Pattern.CASE_INSENSITIVE);
    private static final Pattern APPOINTMENT = Pattern.compile("约定|说好|答应|见面|碰头|来这儿|等我|appointment|meet",
            Pattern.CASE_INSENSITIVE);
    /**
     * Matches polite reminder phrasing, such as "remind me" or its Chinese forms, so cleanContent
     * can cut it out of the stored text.
     */
    private static final Pattern FILLER = Pattern.compile(
            "(请|帮我)?\\s*(到时候|待会|一会|一会儿|之后|以后|到点)?\\s*(记得)?\\s*(提醒我一下|提醒我|提醒|叫我一下|叫我|remind me)",
            Pattern.CASE_INSENSITIVE);
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Pending reminders for all owners, guarded by the class lock. boundServer and file decide
     * whether save writes anything.
     */
    private static final List<Entry> ENTRIES = new ArrayList<>();
    private static MinecraftServer boundServer;
    private static Path file;

    private ReminderManager() {
    }

    public record Parsed(long delayMillis, String content, boolean appointment) {
    }

    public record Scheduled(long delayMillis, String content) {
    }

    public record View(UUID id, UUID agentId, String text, long remainingMillis) {
    }

    /**
     * Replaces the in-memory list with the file's valid entries. A missing file or a root that is
     * not an array leaves the list empty, and any read or parse failure clears whatever was
     * already added, so a partly read file is never kept.
     */
    public static synchronized void load(MinecraftServer server) {
        ENTRIES.clear();
        boundServer = server;
        file = server.m_129843_(LevelResource.f_78182_).resolve("customsoul_reminders.json");
        if (!Files.isRegularFile(file))
            return;
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            JsonElement root = JsonParser.parseReader(reader);
            if (!root.isJsonArray())
                return;
            for (JsonElement element : root.getAsJsonArray()) {
                Entry entry = GSON.fromJson(element, Entry.class);
                if (valid(entry))
                    ENTRIES.add(entry);
            }
        } catch (Exception exception) {
            CustomSoulMod.LOGGER.warn("Could not load Custom Soul reminders", exception);
            ENTRIES.clear();
        }
    }

    /**
     * Returns empty when reminders are disabled, when the message has no parseable delay, or when
     * the owner already holds 64 reminders. Otherwise it clamps the delay (a parsed 2 seconds
     * becomes 5 seconds), stores an absolute fire time and saves.
     */
    public static synchronized Optional<Scheduled> trySchedule(MinecraftServer server, UUID ownerId, UUID agentId,
            String message) {
        if (!CustomSoulConfig.get().context.remindersEnabled)
            return Optional.empty();
        Parsed parsed = parse(message);
        if (parsed == null)
            return Optional.empty();
        long count = ENTRIES.stream().filter(entry -> entry.ownerId().equals(ownerId)).count();
        if (count >= MAX_REMINDERS_PER_OWNER)
            return Optional.empty();
        long ceiling = parsed.appointment() ? MAX_APPOINTMENT_MS : MAX_DELAY_MS;
        long delay = Math.max(MIN_DELAY_MS, Math.min(ceiling, parsed.delayMillis()));
        String content = limit(parsed.content(), 240);
        ENTRIES.add(new Entry(UUID.randomUUID(), ownerId, agentId,
                System.currentTimeMillis() + delay, content));
        // Tracks the server that was passed in. save still needs a file, and only load sets one.
        if (boundServer != server)
            boundServer = server;
        save();
        return Optional.of(new Scheduled(delay, content));
    }

    /**
     * Scans only when server.m_129921_() is a multiple of 20. It iterates over a copy so that
     * entries can be removed inside the loop. A due entry whose owner is offline stays queued
     * until a later pass finds the owner online.
     */
    public static synchronized void tick(MinecraftServer server) {
        if (ENTRIES.isEmpty() || server.m_129921_() % 20 != 0)
            return;
        long now = System.currentTimeMillis();
        boolean changed = false;
        for (Entry entry : List.copyOf(ENTRIES)) {
            if (entry.fireAt() > now)
                continue;
            ServerPlayer player = server.m_6846_().m_11259_(entry.ownerId());
            if (player == null)
                continue;
            String reply = Component.m_237110_("message.customsoul.reminder_reply", entry.text()).getString();
            // The agent repeats the reply only if the agent is found, passes m_6084_ and belongs
            // to this player. The chat message and the removal happen either way.
            AgentManager.find(server, entry.agentId())
                    .filter(agent -> agent.m_6084_() && agent.isOwnedBy(player))
                    .ifPresent(agent -> {
                        agent.appendDialogue("assistant", reply);
                        agent.showReply(reply, CustomSoulConfig.get().ui.bubbleSeconds * 20);
                    });
            player.m_213846_(Component.m_237110_("message.customsoul.reminder_due", entry.text()));
            ENTRIES.remove(entry);
            changed = true;
        }
        if (changed)
            save();
    }

    /**
     * Saves before clearing and unbinding, because save does nothing once boundServer or file is
     * null.
     */
    public static synchronized void flushAndClear() {
        save();
        ENTRIES.clear();
        boundServer = null;
        file = null;
    }

    /**
     * Remaining time is floored at zero, so an overdue entry waiting for an offline owner shows 0
     * instead of a negative value. Results are sorted with the soonest first.
     */
    public static synchronized List<View> list(UUID ownerId) {
        if (ownerId == null)
            return List.of();
        long now = System.currentTimeMillis();
        return ENTRIES.stream()
                .filter(entry -> entry.ownerId().equals(ownerId))
                .sorted(Comparator.comparingLong(Entry::fireAt))
                .map(entry -> new View(entry.id(), entry.agentId(), entry.text(),
                        Math.max(0L, entry.fireAt() - now)))
                .toList();
    }

    public static synchronized boolean remove(UUID ownerId, UUID reminderId) {
        if (ownerId == null || reminderId == null)
            return false;
        // Both ids must match, so an owner can never delete another owner's reminder, even when
        // holding its id.
        boolean removed = ENTRIES.removeIf(entry -> entry.id().equals(reminderId)
                && entry.ownerId().equals(ownerId));
        if (removed)
            save();
        return removed;
    }

    public static synchronized int clear(UUID ownerId) {
        if (ownerId == null)
            return 0;
        int before = ENTRIES.size();
        ENTRIES.removeIf(entry -> entry.ownerId().equals(ownerId));
        int removed = before - ENTRIES.size();
        if (removed > 0)
            save();
        return removed;
    }

    public static synchronized int size() {
        return ENTRIES.size();
    }

    /**
     * A message needs a reminder trigger, or an appointment word together with a time phrase that
     * AppointmentTime recognizes. A relative duration takes priority: "remind me in 10 minutes to
     * check the furnace" yields 600000 ms and the content "check the furnace", and is not flagged
     * as an appointment.
     */
    public static Parsed parse(String message) {
        if (message == null || message.isBlank())
            return null;
        boolean reminderTrigger = TRIGGER.matcher(message).find();
        boolean appointmentTrigger = APPOINTMENT.matcher(message).find()
                && AppointmentTime.hasTimePhrase(message);
        if (!reminderTrigger && !appointmentTrigger)
            return null;
        Matcher matcher = DURATION.matcher(message);
        if (matcher.find()) {
            long amount;
            try {
                // Digits too long for a long throw here, and the whole message is rejected.
                amount = Long.parseLong(matcher.group(1));
            } catch (NumberFormatException exception) {
                return null;
            }
            long delay = toMillis(amount, matcher.group(2));
            if (delay <= 0L)
                return null;
            // Puts a space where the duration was, so the words on either side don't run together.
            String withoutDuration = message.substring(0, matcher.start()) + " "
                    + message.substring(matcher.end());
            String content = cleanContent(withoutDuration);
            if (content.isBlank())
                content = Component.m_237115_("message.customsoul.reminder_default_content").getString();
            else
                content = limit(content, 240);
            return new Parsed(delay, content, false);
        }
        // Reached only when no relative duration appears. The result is flagged so that
        // trySchedule applies the longer appointment ceiling.
        Optional<Long> delay = AppointmentTime.delayMillis(message, ZonedDateTime.now());
        if (delay.isEmpty())
            return null;
        String content = cleanContent(AppointmentTime.stripTimeWords(message));
        if (content.isBlank())
            content = Component.m_237115_("message.customsoul.appointment_default_content").getString();
        else
            content = limit(content, 240);
        return new Parsed(delay.get(), content, true);
    }

    /**
     * Strips filler phrasing and punctuation, collapses whitespace, then drops leftover leading
     * connectives. In the example above, "in to check the furnace" loses "in " and "to " and
     * becomes "check the furnace".
     */
    private static String cleanContent(String message) {
        return FILLER.matcher(message).replaceAll(" ")
                .replaceAll("[，,。.、!！?？;；:：\"'“”]+", " ")
                .replaceAll("\\s+", " ")
                .strip()
                .replaceAll("^(后|之后|以后|到点|再)\\s*", "")
                .replaceAll("(?i)^(?:(?:in|after|later|to)\\s+)+", "")
                .strip();
    }

    /**
     * Picks the largest whole unit and truncates: 5400000 ms reports 1 hour and 59999 ms reports
     * 59 seconds. Anything under one second still reports 1 second.
     */
    public static String formatDelay(long millis) {
        if (millis >= 60L * 60L * 1_000L)
            return Component.m_237110_("message.customsoul.duration_hours",
                    Math.max(1L, millis / (60L * 60L * 1_000L))).getString();
        if (millis >= 60L * 1_000L)
            return Component.m_237110_("message.customsoul.duration_minutes",
                    Math.max(1L, millis / (60L * 1_000L))).getString();
        return Component.m_237110_("message.customsoul.duration_seconds",
                Math.max(1L, millis / 1_000L)).getString();
    }

    /**
     * Checks units in the order seconds, minutes, hours. Zero or negative amounts and unknown
     * units give 0, which parse treats as "no reminder".
     */
    private static long toMillis(long amount, String rawUnit) {
        if (amount <= 0)
            return 0L;
        String unit = rawUnit == null ? "" : rawUnit.toLowerCase(Locale.ROOT);
        if (unit.contains("秒") || unit.contains("sec"))
            return multiplyBounded(amount, 1_000L);
        if (unit.contains("分") || unit.contains("min"))
            return multiplyBounded(amount, 60_000L);
        if (unit.contains("时") || unit.contains("hour") || unit.contains("hr"))
            return multiplyBounded(amount, 60L * 60L * 1_000L);
        return 0L;
    }

    /**
     * Divides before it multiplies to catch overflow. Any amount above MAX_DELAY_MS / unit returns
     * one day instead of wrapping to a negative number, so the result never exceeds one day.
     */
    private static long multiplyBounded(long amount, long unit) {
        if (amount > MAX_DELAY_MS / unit)
            return MAX_DELAY_MS;
        return Math.min(MAX_DELAY_MS, amount * unit);
    }

    /**
     * Drops JSON entries that lack any of the three ids, have a fire time that is not positive, or
     * have blank text.
     */
    private static boolean valid(Entry entry) {
        return entry != null && entry.id() != null && entry.ownerId() != null
                && entry.agentId() != null && entry.fireAt() > 0L
                && entry.text() != null && !entry.text().isBlank();
    }

    /**
     * Writes to a .tmp sibling, then moves it over the real file. If the file system refuses an
     * atomic move, it falls back to a plain replace. Failures are only logged, and the in-memory
     * list stays as it was.
     */
    private static void save() {
        if (boundServer == null || file == null)
            return;
        try {
            Files.createDirectories(file.getParent());
            Path temporary = file.resolveSibling(file.getFileName() + ".tmp");
            try (Writer writer = Files.newBufferedWriter(temporary, StandardCharsets.UTF_8)) {
                GSON.toJson(ENTRIES, writer);
            }
            try {
                Files.move(temporary, file, StandardCopyOption.REPLACE_EXISTING,
                        StandardCopyOption.ATOMIC_MOVE);
            } catch (Exception ignored) {
                Files.move(temporary, file, StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (Exception exception) {
            CustomSoulMod.LOGGER.warn("Could not save Custom Soul reminders", exception);
        }
    }

    private static String limit(String value, int maximum) {
        String text = value == null ? "" : value.strip();
        // Cuts by UTF-16 char count after stripping whitespace. A null value becomes an empty
        // string.
        return text.substring(0, Math.min(text.length(), maximum));
    }

    /**
     * fireAt is an absolute System.currentTimeMillis time, so a reminder keeps its due moment
     * across server restarts.
     */
    private record Entry(UUID id, UUID ownerId, UUID agentId, long fireAt, String text) {
    }
}
