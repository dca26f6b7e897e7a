/*
 * Holds the latest memory entries and status code per agent as immutable snapshots, stamped with a
 * revision from one counter shared across agents so readers can spot changes.
 */
package com.veldazo.customsoul.client.memory;

import com.veldazo.customsoul.memory.MemoryEntry;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public final class ClientMemoryStore {
    private static final Map<UUID, Snapshot> VALUES = new ConcurrentHashMap<>();
    private static final AtomicLong REVISION = new AtomicLong();

    private ClientMemoryStore() {
    }

    public static void accept(UUID agentId, List<MemoryEntry> entries, String statusCode) {
        // List.copyOf throws NullPointerException for a null list or null elements, so callers
        // must pass a non-null list.
        VALUES.put(agentId, new Snapshot(List.copyOf(entries), statusCode == null ? "" : statusCode, REVISION.incrementAndGet()));
    }

    public static Snapshot snapshot(UUID agentId) {
        return VALUES.getOrDefault(agentId, new Snapshot(List.of(), "", 0L));
    }

    public static void clear() {
        // Clearing still advances the counter, so snapshots stored afterwards never reuse an
        // earlier revision.
        VALUES.clear();
        REVISION.incrementAndGet();
    }

    public record Snapshot(List<MemoryEntry> entries, String statusCode, long revision) {
    }
}
