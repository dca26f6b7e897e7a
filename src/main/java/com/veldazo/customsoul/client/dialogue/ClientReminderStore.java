/*
 * Holds the latest reminder list and status code per agent as immutable snapshots, each stamped
 * with a revision from one counter shared by all agents, so a reader can tell a changed snapshot
 * by its number.
 */
package com.veldazo.customsoul.client.dialogue;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public final class ClientReminderStore {
    private static final Map<UUID, Snapshot> VALUES = new ConcurrentHashMap<>();
    private static final AtomicLong REVISION = new AtomicLong();
    private ClientReminderStore() {}

    public static void accept(UUID agentId, List<Entry> entries, String statusCode) {
        // Each call replaces the whole snapshot, and null entries or a null status become an empty
        // list or empty string.
        VALUES.put(agentId, new Snapshot(entries == null ? List.of() : List.copyOf(entries), statusCode == null ? "" : statusCode, REVISION.incrementAndGet()));
    }
    public static Snapshot snapshot(UUID agentId) {
        // Unknown agents get revision 0, which no stored snapshot carries, because the counter is
        // incremented before its first use.
        return VALUES.getOrDefault(agentId, new Snapshot(List.of(), "", 0L));
    }
    public static void clear() { VALUES.clear(); REVISION.incrementAndGet(); }
    public record Entry(UUID id, String text, long remainingMillis) {}
    public record Snapshot(List<Entry> entries, String statusCode, long revision) {}
}
