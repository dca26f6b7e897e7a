/*
 * Server-side agent API that lists, finds and spawns agent entities, wrapping each one in an
 * EntityAgentHandle. Lookups go through AgentManager using the server from ServerLifecycleHooks. A
 * null argument or an absent server gives an empty list or an empty Optional instead of an
 * exception.
 */
package com.veldazo.customsoul.api.internal;

import com.veldazo.customsoul.agent.AgentManager;
import com.veldazo.customsoul.agent.EntityAgentHandle;
import com.veldazo.customsoul.api.agent.AgentApi;
import com.veldazo.customsoul.api.agent.AgentCreateOptions;
import com.veldazo.customsoul.api.agent.AgentHandle;
import com.veldazo.customsoul.entity.AgentEntity;
import com.veldazo.customsoul.registry.ModEntities;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.server.ServerLifecycleHooks;

public final class AgentApiImpl implements AgentApi {
    @Override public List<AgentHandle> getAgentsOf(UUID ownerUuid) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null || ownerUuid == null) return List.of();
        // The cast widens each EntityAgentHandle to AgentHandle so the stream yields a
        // List<AgentHandle>, and toList returns an unmodifiable list.
        return AgentManager.ownedBy(server, ownerUuid).stream().map(EntityAgentHandle::new).map(AgentHandle.class::cast).toList();
    }
    @Override public Optional<AgentHandle> spawnAgent(ServerLevel level, Vec3 position, AgentCreateOptions options) {
        // An owner is required, but instanceName, avatarId and personaId are passed to the entity
        // without checks.
        if (level == null || position == null || options == null || options.ownerUuid() == null) return Optional.empty();
        AgentEntity entity = ModEntities.AGENT.get().m_20615_(level);
        if (entity == null) return Optional.empty();
        entity.m_7678_(position.f_82479_, position.f_82480_, position.f_82481_, 0F, 0F);
        entity.setOwnerUuid(options.ownerUuid()); entity.setInstanceName(options.instanceName()); entity.setAvatarId(options.avatarId()); entity.setPersonaId(options.personaId());
        for (String skill : options.enabledSkills()) entity.enableSkill(skill);
        // All setup happens before m_7967_ is called; if that call returns false, no handle is
        // returned.
        if (!level.m_7967_(entity)) return Optional.empty();
        return Optional.of(new EntityAgentHandle(entity));
    }
    @Override public Optional<AgentHandle> get(UUID agentInstanceId) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null || agentInstanceId == null) return Optional.empty();
        return AgentManager.find(server, agentInstanceId).map(EntityAgentHandle::new);
    }
}
