/*
 * Remembers, per player UUID, the instance id of that player's last selected agent, and turns it
 * back into a live AgentEntity the player still owns.
 */
package com.veldazo.customsoul.agent;

import com.veldazo.customsoul.entity.AgentEntity;

import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;

/** Tracks the agent currently controlled by each player's client. */
public final class AgentSelection {
    private static final Map<UUID, UUID> SELECTED = new ConcurrentHashMap<>();
    private AgentSelection() {
    }

    public static void select(ServerPlayer player, AgentEntity agent) {
        SELECTED.put(player.m_20148_(), agent.getInstanceId());
    }

    /**
     * A stale entry, whose agent is no longer found or no longer owned by this player, is removed
     * on lookup, so later calls return empty without searching.
     */
    public static Optional<AgentEntity> get(ServerPlayer player) {
        UUID id = SELECTED.get(player.m_20148_());
        if (id == null) return Optional.empty();
        Optional<AgentEntity> selected = AgentManager.find(player.m_20194_(), id)
                .filter(agent -> agent.isOwnedBy(player));
        if (selected.isEmpty()) SELECTED.remove(player.m_20148_());
        return selected;
    }

    public static void clear(ServerPlayer player) {
        SELECTED.remove(player.m_20148_());
    }
}
