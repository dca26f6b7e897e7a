package com.veldazo.customsoul.memory;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

/** Stable, storage-independent ordering helpers for memory entries. */
public final class MemoryTimeline {
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");

    private MemoryTimeline() {}

    /**
     * Returns entries newest first by the larger of creation and last-access time, with a stable ID
     * tie-breaker when timestamps are equal.
     */
    public static List<MemoryEntry> newestFirst(Collection<MemoryEntry> source) {
        return source == null || source.isEmpty() ? List.of() : source.stream()
                .sorted(Comparator.comparingLong(MemoryTimeline::sortKey).reversed()
                        .thenComparing(entry -> entry.id().toString()))
                .toList();
    }

    /** Sort key: the later of creation and last-access time, or 0 for a null entry. */
    public static long sortKey(MemoryEntry entry) {
        // A memory accessed recently sorts as new even if it was created long ago.
        return entry == null ? 0L : Math.max(entry.createdAt(), entry.lastAccessAt());
    }

    public static String day(long epochMillis, ZoneId zone) {
        ZoneId effective = zone == null ? ZoneId.systemDefault() : zone;
        // Negative timestamps are clamped to the epoch; a null zone falls back to the system
        // default.
        long safe = Math.max(0L, epochMillis);
        return Instant.ofEpochMilli(safe).atZone(effective).toLocalDate().format(DAY);
    }
}
