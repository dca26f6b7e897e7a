/*
 * Finds and creates agent entities on the server by walking every ServerLevel the server yields.
 * find matches one instance id and ownedBy collects the agents of one owner. spawn and spawnAt
 * build a new agent, stamp its owner and name, and add it to the owner's level; triggers fire only
 * when that succeeds.
 */
package com.veldazo.customsoul.agent;

import com.veldazo.customsoul.entity.AgentEntity;
import com.veldazo.customsoul.registry.ModEntities;
import com.veldazo.customsoul.registry.ModTriggers;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/** Server-side helpers for resolving and spawning owned agent entities. */
public final class AgentManager {
    private AgentManager() {
    }

    /**
     * Returns the first AgentEntity any level resolves for the id, trying levels in the server's
     * order; a non-agent entity with that id counts as not found.
     */
    public static Optional<AgentEntity> find(MinecraftServer server, UUID instanceId) {
        for (ServerLevel level : server.m_129785_()) {
            if (level.m_8791_(instanceId) instanceof AgentEntity agent) return Optional.of(agent);
        }
        return Optional.empty();
    }

    /**
     * Visits every entity of every level, so cost grows with the entity count; an agent without an
     * owner never matches.
     */
    public static List<AgentEntity> ownedBy(MinecraftServer server, UUID ownerUuid) {
        List<AgentEntity> found = new ArrayList<>();
        for (ServerLevel level : server.m_129785_()) {
            for (var ent : level.m_8583_()) {
                if (ent.m_6095_() == ModEntities.AGENT.get() && ent instanceof AgentEntity agent
                        && agent.getOwnerUuid().filter(ownerUuid::equals).isPresent()) found.add(agent);
            }
        }
        return found;
    }

    public static Optional<AgentEntity> spawn(ServerPlayer owner) {
        return spawnAt(owner, BlockPos.m_274561_(owner.m_20185_() + 1.0, owner.m_20186_(),
                owner.m_20189_()));
    }

    /**
     * A null owner or position yields empty. The agent is centred in the block (x+0.5, z+0.5),
     * takes the owner's yaw with pitch 0, and is named from the owner's display string plus "
     * Agent".
     */
    public static Optional<AgentEntity> spawnAt(ServerPlayer owner, BlockPos position) {
        if (owner == null || position == null) return Optional.empty();

        ServerLevel level = owner.m_284548_();
        AgentEntity agent = ModEntities.AGENT.get().m_20615_(level);
        if (agent == null) return Optional.empty();

        agent.m_7678_(position.m_123341_() + 0.5, position.m_123342_(),
                position.m_123343_() + 0.5, owner.m_146908_(), 0.0f);
        agent.setOwnerUuid(owner.m_20148_());
        agent.setInstanceName(owner.m_7755_().getString() + " Agent");
        // Both calls must return true; otherwise m_146870_ is called on the unused entity, empty
        // is returned and neither trigger fires.
        if (level.m_45786_(agent) && level.m_7967_(agent)) {
            ModTriggers.fire(owner, "first_agent");
            ModTriggers.fire(owner, "soul_core_used");
            return Optional.of(agent);
        }
        agent.m_146870_();
        return Optional.empty();
    }
}
