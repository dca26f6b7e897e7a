/*
 * Mutable metadata for one memory. Category is kept as its short id string and mapped back through
 * MemoryCategory.fromId on read. Importance is clamped both on construction and on read. create
 * stamps both times with the current clock and zero hits, and markAccessed advances the access
 * time and hit count in place.
 */
package com.veldazo.customsoul.memory;

import java.util.UUID;

/**
 * 与每条长期记忆一同持久化的元数据：分类、重要度、创建与访问时间以及命中次数。
 */
public final class MemoryMeta {
    public static final int MIN_IMPORTANCE = 1;
    public static final int MAX_IMPORTANCE = 5;

    private UUID id;
    private UUID ownerUuid;
    private UUID agentId;
    /**
     * Holds the id string, not the enum. An unrecognised stored value reads back as FACT.
     */
    private String category;
    /** 1~5 的相对重要度。 */
    private int importance;
    private long createdAt;
    /** 最后一次被访问的毫秒时间戳。 */
    private long lastAccessAt;
    /** 被访问的次数。 */
    private int hitCount;

    public MemoryMeta(UUID id, UUID ownerUuid, UUID agentId, MemoryCategory category,
                      int importance, long createdAt, long lastAccessAt, int hitCount) {
        this.id = id;
        this.ownerUuid = ownerUuid;
        this.agentId = agentId;
        // A null category is stored as the FACT id.
        this.category = category == null ? MemoryCategory.FACT.id() : category.id();
        this.importance = clampImportance(importance);
        this.createdAt = createdAt;
        this.lastAccessAt = lastAccessAt;
        this.hitCount = Math.max(0, hitCount);
    }

    /**
     * 构建全新的元数据：创建/上次访问 = 现在，命中 0。
     */
    public static MemoryMeta create(UUID ownerUuid, UUID agentId, MemoryCategory category, int importance) {
        long now = System.currentTimeMillis();
        return new MemoryMeta(UUID.randomUUID(), ownerUuid, agentId, category, importance, now, now, 0);
    }

    public UUID id() {
        return id;
    }

    public UUID ownerUuid() {
        return ownerUuid;
    }

    public UUID agentId() {
        return agentId;
    }

    public MemoryCategory category() {
        return MemoryCategory.fromId(category);
    }

    public int importance() {
        // Clamped again on read, so an out-of-range value in the field still comes back between 1
        // and 5.
        return clampImportance(importance);
    }

    public long createdAt() {
        return createdAt;
    }

    public long lastAccessAt() {
        return lastAccessAt;
    }

    public int hitCount() {
        return hitCount;
    }

    /**
     * 创建时间与最后访问时间中较晚的一个。
     */
    public long referenceAt() {
        // Returns the newer timestamp, which also covers an access time older than the creation
        // time.
        return Math.max(createdAt, lastAccessAt);
    }

    /**
     * 标记该记忆被访问：更新访问时间并累加命中次数。
     */
    public void markAccessed(long now) {
        // Changes this object in place. The stored time is replaced, not combined with the earlier
        // one.
        this.lastAccessAt = now;
        this.hitCount++;
    }

    /**
     * Values below 1 become 1 and values above 5 become 5, so 0 gives 1 and 9 gives 5.
     */
    public static int clampImportance(int value) {
        return Math.max(MIN_IMPORTANCE, Math.min(MAX_IMPORTANCE, value));
    }

}
