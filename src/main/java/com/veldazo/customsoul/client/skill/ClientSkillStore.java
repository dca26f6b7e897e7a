package com.veldazo.customsoul.client.skill;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Keeps the latest skill list for each agent. Every accept or clear bumps one global revision, so
 * readers can notice changes. Entry is also built on the dedicated server, so this class touches
 * no client-only code.
 */
public final class ClientSkillStore {
    private static final Map<UUID, Snapshot> VALUES = new ConcurrentHashMap<>();
    private static final AtomicLong REVISION = new AtomicLong();

    private ClientSkillStore() {
    }

    public static void accept(UUID agentId, List<Entry> entries, String statusCode) {
        // The entries must be non-null. List.copyOf throws on a null list or null elements.
        VALUES.put(agentId, new Snapshot(List.copyOf(entries), REVISION.incrementAndGet()));
    }

    public static Snapshot snapshot(UUID agentId) {
        return VALUES.getOrDefault(agentId, new Snapshot(List.of(), 0L));
    }

    public static void clear() {
        VALUES.clear();
        REVISION.incrementAndGet();
    }

    /**
     * enabled is the per-agent switch; globallyEnabled is the config switch for the skill.
     */
    public record Entry(String id, String displayName, boolean enabled, boolean globallyEnabled) {
    }

    public record Snapshot(List<Entry> entries, long revision) {
    }
}
