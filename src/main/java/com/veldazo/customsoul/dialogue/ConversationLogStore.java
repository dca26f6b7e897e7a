/*
 * Keeps a per-owner, per-agent JSON-lines file of user and agent turns inside the world save,
 * written only while the privacy setting enables it. record checks its input and builds an Entry
 * on the caller's thread, then hands the file write to one shared daemon worker. append adds the
 * entry and calls trim, which keeps only the newest lines once the file passes 8 MiB. export reads
 * the file back into a readable text file, and flush lets a caller wait until writes queued
 * earlier have run.
 */
package com.veldazo.customsoul.dialogue;

import com.google.gson.Gson;
import com.veldazo.customsoul.CustomSoulMod;
import com.veldazo.customsoul.config.CustomSoulConfig;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.time.Instant;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.storage.LevelResource;

/**
 * Privacy-gated, best-effort local archive of recent Agent conversations.
 */
public final class ConversationLogStore {
    private static final Gson GSON = new Gson();
    private static final String REDACTED = "[redacted by privacy settings]";
    /**
     * One thread means appends run one at a time in submission order. When the 128-slot queue is
     * full, the oldest waiting task is dropped in favour of the new one, so callers never block
     * but pending entries can be lost.
     */
    private static final ThreadPoolExecutor WORKER = new ThreadPoolExecutor(
            1, 1, 0L, TimeUnit.MILLISECONDS, new ArrayBlockingQueue<>(128), runnable -> {
        Thread thread = new Thread(runnable, "CustomSoul-Conversation-Log");
        thread.setDaemon(true);
        return thread;
    }, new ThreadPoolExecutor.DiscardOldestPolicy());

    private ConversationLogStore() {
    }

    public static boolean enabled() {
        CustomSoulConfig.Privacy privacy = CustomSoulConfig.get().privacy;
        return privacy != null && privacy.conversationLogEnabled;
    }

    /**
     * Returns without effect when logging is off or any id or text is null or blank. Both texts
     * are stripped and cut to 4000 characters before the entry is queued.
     */
    public static void record(MinecraftServer server, UUID ownerId, UUID agentId, String user, String assistant) {
        if (!enabled()) {
            return;
        }
        if (server == null || ownerId == null || agentId == null
                || user == null || user.isBlank() || assistant == null || assistant.isBlank()) {
            return;
        }
        CustomSoulConfig.Privacy privacy = CustomSoulConfig.get().privacy;
        // When replies are not kept, only the agent side is replaced with the redaction marker;
        // the user text is still stored.
        boolean keepReplies = privacy == null || privacy.conversationLogIncludeReplies;
        Path file = file(server, ownerId, agentId);
        Entry entry = new Entry(System.currentTimeMillis(), server.m_129910_().m_5462_(), ownerId, agentId,
                limited(user), keepReplies ? limited(assistant) : REDACTED);
        WORKER.execute(() -> append(file, entry));
    }

    /**
     * Reads the log file directly rather than through the worker, so entries still queued are left
     * out unless flush runs first. A missing log gives a file with only the header; lines that are
     * blank or fail to parse are skipped. The world and id fields are not copied into the export.
     */
    public static Path export(MinecraftServer server, UUID ownerId, UUID agentId) throws Exception {
        Path source = file(server, ownerId, agentId);
        Path directory = source.getParent().resolve("exports");
        Files.createDirectories(directory);
        Path target = directory.resolve("conversation-" + agentId + "-" + Instant.now().toEpochMilli() + ".txt");
        StringBuilder text = new StringBuilder("Custom Soul conversation export\n\n");
        if (Files.isRegularFile(source)) {
            for (String line : Files.readAllLines(source, StandardCharsets.UTF_8)) {
                try {
                    Entry entry = GSON.fromJson(line, Entry.class);
                    if (entry == null) {
                        continue;
                    }
                    text.append('[').append(Instant.ofEpochMilli(entry.at())).append("]\n")
                            .append("User: ").append(entry.user()).append('\n')
                            .append("Agent: ").append(entry.assistant()).append("\n\n");
                } catch (Exception ignored) {
                }
            }
        }
        Files.writeString(target, text.toString(), StandardCharsets.UTF_8);
        return target;
    }

    /**
     * The count-down task queues behind every earlier task on the single thread, so it runs only
     * after they finish. The wait gives up after 5 seconds, for example if the task itself was
     * dropped from a full queue, and errors are swallowed.
     */
    public static void flush() {
        CountDownLatch latch = new CountDownLatch(1);
        try {
            WORKER.execute(latch::countDown);
            latch.await(5L, TimeUnit.SECONDS);
        } catch (Exception ignored) {
        }
    }

    /**
     * Gson escapes newlines inside strings, so each entry stays on one line. Failures are logged
     * and never reach the caller.
     */
    private static void append(Path file, Entry entry) {
        try {
            Files.createDirectories(file.getParent());
            Files.writeString(file, GSON.toJson(entry) + System.lineSeparator(), StandardCharsets.UTF_8,
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            // The threshold is 8,388,608 bytes, and trimming is checked only after an append.
            if (Files.size(file) > 8L * 1024L * 1024L) {
                trim(file);
            }
        } catch (Exception exception) {
            CustomSoulMod.LOGGER.warn("Could not write Agent conversation log", exception);
        }
    }

    private static void trim(Path file) throws Exception {
        int maximum = maxEntries();
        List<String> lines = Files.readAllLines(file, StandardCharsets.UTF_8);
        if (lines.size() <= maximum) {
            return;
        }
        List<String> kept = lines.subList(lines.size() - maximum, lines.size());
        // The kept lines go to a sibling .tmp file and then replace the log, atomically where the
        // file system allows and by a plain replacing move otherwise.
        Path temporary = file.resolveSibling(file.getFileName() + ".tmp");
        Files.writeString(temporary, String.join(System.lineSeparator(), kept) + System.lineSeparator(),
                StandardCharsets.UTF_8);
        try {
            Files.move(temporary, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (Exception atomicFailure) {
            Files.move(temporary, file, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    private static Path file(MinecraftServer server, UUID ownerId, UUID agentId) {
        return server.m_129843_(LevelResource.f_78182_).resolve("customsoul")
                .resolve("conversations").resolve(ownerId.toString()).resolve(agentId + ".jsonl");
    }

    /**
     * Defaults to 2000 without a privacy section and is clamped to 100..20,000, so a setting of 50
     * gives 100 and 50,000 gives 20,000.
     */
    private static int maxEntries() {
        CustomSoulConfig.Privacy privacy = CustomSoulConfig.get().privacy;
        int configured = privacy == null ? 2000 : privacy.conversationLogMaxEntries;
        return Math.max(100, Math.min(20_000, configured));
    }

    private static String limited(String text) {
        String value = text.strip();
        return value.substring(0, Math.min(value.length(), 4000));
    }

    /**
     * Serialized by Gson under these field names, one per line; at holds epoch milliseconds, which
     * export formats as an Instant.
     */
    private record Entry(long at, String world, UUID ownerId, UUID agentId, String user, String assistant) {
    }
}
