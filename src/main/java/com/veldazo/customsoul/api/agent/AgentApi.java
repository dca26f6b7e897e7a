/*
 * Agent facade: lists an owner's handles, spawns an agent at a position in a server level from
 * create options, or finds one by id.
 */
package com.veldazo.customsoul.api.agent;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

/**
 * Facade for plugin-friendly Agent lookup and creation.
 */
public interface AgentApi {
    List<AgentHandle> getAgentsOf(UUID ownerUuid);

    Optional<AgentHandle> spawnAgent(ServerLevel level, Vec3 position, AgentCreateOptions options);

    Optional<AgentHandle> get(UUID agentId);
}
