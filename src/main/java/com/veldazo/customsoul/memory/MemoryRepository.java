/*
 * Keeps one player's memory entries in an insertion-ordered map that is loaded from, and written
 * back to, a per-player JSON array file. get hands out one cached instance per owner for the
 * current server, and a different server first flushes and drops every cached instance. add,
 * remove, update and non-empty clear save at once through a temp-file-then-move write. retrieve
 * bumps hit counts and access times on the ranked results but saves only when five minutes have
 * passed since the last save. Instance methods lock the instance, and the static cache is guarded
 * by the class lock.
 */
package com.veldazo.customsoul.memory;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.veldazo.customsoul.CustomSoulMod;
import com.veldazo.customsoul.config.CustomSoulConfig;

import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.storage.LevelResource;

/**
 * Durable repository for one player's structured memories.
 *
 * One file contains every agent owned by the player; {@link MemoryEntry#agentId()} isolates each
 * conversation. A damaged file is treated as empty, logged, and replaced on the next successful save.
 */
public final class MemoryRepository {
    /**
     * Pretty printing keeps the saved file human-readable; the instance is shared by load and
     * save.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Holds the cached repositories, which are valid only for boundServer and emptied whenever the
     * server changes.
     */
    private static final Map<UUID, MemoryRepository> BY_OWNER = new ConcurrentHashMap<>();
    private static volatile MinecraftServer boundServer;

    private final UUID ownerUuid;
    private final Path file;
    /**
     * Keyed by entry id. Insertion order is preserved, so save writes entries in load-then-add
     * order, and replacing an existing id keeps its position.
     */
    private final Map<UUID, MemoryEntry> entries = new LinkedHashMap<>();
    private boolean dirty;
    /**
     * Starts at 0, so the first retrieve after loading always saves.
     */
    private long lastSaveAt;

    private MemoryRepository(MinecraftServer server, UUID ownerUuid) {
        this.ownerUuid = ownerUuid;
        // Each owner gets its own file, named with the owner's UUID.
        this.file = server.m_129843_(LevelResource.f_78182_)
                .resolve("customsoul_memory_" + ownerUuid + ".json");
        // Loading happens during construction, so a damaged or missing file yields an empty
        // repository rather than an exception.
        load();
    }

    /** Gets the process-local repository for one player, clearing caches from a previous server. */
    public static MemoryRepository get(MinecraftServer server, UUID ownerUuid) {
        if (server == null || ownerUuid == null) {
            throw new IllegalArgumentException("server and ownerUuid are required");
        }
        synchronized (MemoryRepository.class) {
            // The server is compared by identity. A new server instance first saves every
            // repository from the old one to its own file, then drops them all.
            if (boundServer != server) {
                flushAndClear();
                boundServer = server;
            }
            // Runs under the class lock, so two threads cannot each construct and load a
            // repository for the same owner.
            return BY_OWNER.computeIfAbsent(ownerUuid, id -> new MemoryRepository(server, id));
        }
    }

    /** Saves every cached repository and clears the caches. */
    public static synchronized void flushAndClear() {
        // Saving before clearing writes hit updates that retrieve held back because of the save
        // throttle.
        BY_OWNER.values().forEach(MemoryRepository::save);
        BY_OWNER.clear();
        boundServer = null;
        MemoryAutoWriter.clear();
    }

    public synchronized MemoryEntry add(UUID agentId, MemoryCategory category, String content, int importance) {
        // Content is stripped and capped at 300 characters, and blank content is rejected;
        // importance is stored as given.
        String safeContent = sanitizeContent(content);
        if (safeContent.isBlank()) {
            throw new IllegalArgumentException("Memory content is empty");
        }
        long now = System.currentTimeMillis();
        // A new entry gets a random id, a creation time and last-access time both set to now, and
        // a hit count of 0.
        MemoryEntry entry = new MemoryEntry(UUID.randomUUID(), ownerUuid, agentId,
                category, safeContent, importance, now, now, 0);
        entries.put(entry.id(), entry);
        save();
        return entry;
    }

    /**
     * Ranks relevant memories for a conversation and records the selected hits.
     */
    public synchronized List<MemoryEntry> retrieve(UUID agentId, String query) {
        // When memory is disabled, nothing is ranked and no hits are recorded.
        if (!CustomSoulConfig.get().memory.enabled) {
            return List.of();
        }
        Map<String, String> values = new LinkedHashMap<>();
        Map<String, MemoryEntry> byId = new LinkedHashMap<>();
        for (MemoryEntry entry : entries.values()) {
            // Only this owner's entries for the given agent are candidates. Their id strings are
            // the ranker keys, so ties are broken by id text.
            if (entry.ownerUuid().equals(ownerUuid) && entry.agentId().equals(agentId)) {
                String key = entry.id().toString();
                values.put(key, entry.content());
                byId.put(key, entry);
            }
        }
        long now = System.currentTimeMillis();
        // The lookup maps a ranker key back to its entry's metadata. A null or blank query gives
        // no tokens, so every candidate is ranked by weight alone.
        List<MemoryRanker.Scored> ranked = MemoryRanker.rank(values,
                id -> toMeta(byId.get(id)), MemoryRanker.tokenize(query), now,
                CustomSoulConfig.get().memory.decayDays,
                CustomSoulConfig.get().memory.retrieveTopN);
        if (ranked.isEmpty()) {
            return List.of();
        }

        List<MemoryEntry> result = new ArrayList<>();
        for (MemoryRanker.Scored scored : ranked) {
            MemoryEntry entry = byId.get(scored.key());
            if (entry == null) {
                continue;
            }
            // Entries are immutable, so each selected entry is replaced by a copy with the access
            // time set to now and the hit count increased by one; the returned list holds these
            // updated copies.
            MemoryEntry updated = new MemoryEntry(entry.id(), entry.ownerUuid(), entry.agentId(),
                    entry.category(), entry.content(), entry.importance(), entry.createdAt(),
                    now, entry.hitCount() + 1);
            entries.put(updated.id(), updated);
            result.add(updated);
        }
        // Hit updates are throttled to one save every 5 minutes. Content writes, removals and a
        // full flush still save immediately.
        dirty = true;
        // 节流：命中记录最多 5 分钟批量落一次盘；
        // 写内容 / 删除 / 整屋 flush 仍然立即落盘。
        if (now - lastSaveAt >= 5 * 60 * 1000L) {
            save();
        }
        return result;
    }

    /** Lists one conversation, newest first. */
    public synchronized List<MemoryEntry> list(UUID agentId) {
        // Filters by agent only and orders by creation time, newest first.
        return entries.values().stream()
                .filter(entry -> entry.agentId().equals(agentId))
                .sorted(Comparator.comparingLong(MemoryEntry::createdAt).reversed())
                .toList();
    }

    public synchronized boolean remove(UUID agentId, UUID memoryId) {
        MemoryEntry entry = entries.get(memoryId);
        // An id that exists but belongs to another agent is left in place, and the method returns
        // false.
        if (entry == null || !entry.agentId().equals(agentId)) {
            return false;
        }
        entries.remove(memoryId);
        save();
        return true;
    }

    public synchronized boolean update(UUID agentId, UUID memoryId, MemoryCategory category,
            String content, int importance) {
        MemoryEntry current = entries.get(memoryId);
        String safeContent = sanitizeContent(content);
        // update fails without saving when the entry is missing, belongs to another agent, or the
        // new content is blank.
        if (current == null || !current.agentId().equals(agentId) || safeContent.isBlank()) {
            return false;
        }
        // Category, content and importance are replaced, while the creation time, last-access time
        // and hit count carry over.
        entries.put(memoryId, new MemoryEntry(current.id(), current.ownerUuid(), current.agentId(),
                category, safeContent, importance, current.createdAt(), current.lastAccessAt(),
                current.hitCount()));
        save();
        return true;
    }

    /**
     * Clears all structured memories for one agent and returns how many were removed.
     */
    public synchronized int clear(UUID agentId) {
        int before = entries.size();
        // Removing through the values view deletes the entries from the map itself.
        entries.values().removeIf(entry -> entry.agentId().equals(agentId));
        int removed = before - entries.size();
        // A clear that matches nothing skips the disk write.
        if (removed > 0) {
            save();
        }
        return removed;
    }

    /** Simple search across content, category id, and its localized label. */
    public synchronized List<MemoryEntry> search(UUID agentId, String query) {
        // A null or blank query matches every entry of the agent. The category id is searched
        // without lowercasing it.
        String normalized = query == null ? "" : query.strip().toLowerCase(Locale.ROOT);
        return list(agentId).stream().filter(entry -> normalized.isBlank()
                || entry.content().toLowerCase(Locale.ROOT).contains(normalized)
                || entry.category().id().contains(normalized)
                || entry.category().localizedLabel().toLowerCase(Locale.ROOT).contains(normalized))
                .toList();
    }

    private void load() {
        // A missing file means a new player, so no warning is logged.
        if (!Files.isRegularFile(file)) {
            return;
        }
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            JsonElement root = JsonParser.parseReader(reader);
            // A non-array root is thrown into the outer catch, which treats the whole file as
            // damaged.
            if (!root.isJsonArray()) {
                throw new IllegalStateException("memory root is not an array");
            }
            int skipped = 0;
            for (JsonElement element : root.getAsJsonArray()) {
                try {
                    MemoryEntry entry = GSON.fromJson(element, MemoryEntry.class);
                    // Elements that fail to parse, belong to another owner or have blank content
                    // are counted and skipped, and the rest still load.
                    if (entry == null || !ownerUuid.equals(entry.ownerUuid())
                            || entry.content() == null || entry.content().isBlank()) {
                        skipped++;
                        continue;
                    }
                    entries.put(entry.id(), entry);
                } catch (Exception entryFailure) {
                    skipped++;
                }
            }
            if (skipped > 0) {
                CustomSoulMod.LOGGER.warn("Skipped {} unreadable memory entr{} in {}",
                        skipped, skipped == 1 ? "y" : "ies", file.getFileName());
            }
        } catch (Exception exception) {
            CustomSoulMod.LOGGER.warn("Memory file is damaged; continuing with an empty repository: {}",
                    file.getFileName(), exception);
            // Discards partially loaded entries so a damaged file yields an empty repository; the
            // next successful save overwrites it.
            entries.clear();
        }
    }

    private synchronized void save() {
        try {
            Files.createDirectories(file.getParent());
            // Writing to a sibling temp file and then moving it means a failed write leaves the
            // previous file intact.
            Path temporary = file.resolveSibling(file.getFileName() + ".tmp");
            JsonArray root = new JsonArray();
            entries.values().forEach(entry -> root.add(GSON.toJsonTree(entry)));
            try (Writer writer = Files.newBufferedWriter(temporary, StandardCharsets.UTF_8)) {
                GSON.toJson(root, writer);
            }
            try {
                Files.move(temporary, file, StandardCopyOption.REPLACE_EXISTING,
                        StandardCopyOption.ATOMIC_MOVE);
            } catch (Exception atomicMoveFailure) {
                Files.move(temporary, file, StandardCopyOption.REPLACE_EXISTING);
            }
            dirty = false;
            lastSaveAt = System.currentTimeMillis();
        } catch (Exception exception) {
            // On failure only a warning is logged, and the in-memory entries stay as they are.
            CustomSoulMod.LOGGER.warn("Memory file could not be saved: {}", file.getFileName());
        }
    }

    /**
     * A null entry gives null metadata, which weight treats as default importance with no decay.
     */
    private static MemoryMeta toMeta(MemoryEntry entry) {
        return entry == null ? null : new MemoryMeta(entry.id(), entry.ownerUuid(), entry.agentId(),
                entry.category(), entry.importance(), entry.createdAt(), entry.lastAccessAt(), entry.hitCount());
    }

    private static String sanitizeContent(String content) {
        if (content == null) {
            return "";
        }
        String value = content.strip();
        // Caps the stripped text at 300 characters, so shorter text is returned whole.
        return value.substring(0, Math.min(value.length(), 300));
    }
}
