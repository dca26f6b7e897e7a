/*
 * Immutable long-term memory record whose compact constructor enforces the invariants that readers
 * rely on.
 */
package com.veldazo.customsoul.memory;

import java.util.Objects;
import java.util.UUID;

/**
 * 一条长期记忆，归属于某个玩家与某个智能体。
 *
 * @param content 持久记忆事实的纯文本
 */
public record MemoryEntry(
    UUID id,
    UUID ownerUuid,
    UUID agentId,
    MemoryCategory category,
    String content,
    int importance,
    long createdAt,
    long lastAccessAt,
    int hitCount
) {
    /**
     * All three UUIDs must be non-null. A null category becomes FACT, null content becomes an
     * empty string, importance is clamped to 1 to 5 and a negative hit count is raised to 0.
     */
    public MemoryEntry {
        Objects.requireNonNull(id, "id");
        Objects.requireNonNull(ownerUuid, "ownerUuid");
        Objects.requireNonNull(agentId, "agentId");
        category = category == null ? MemoryCategory.FACT : category;
        content = Objects.requireNonNullElse(content, "");
        importance = MemoryMeta.clampImportance(importance);
        hitCount = Math.max(0, hitCount);
    }
}
