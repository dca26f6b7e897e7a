/*
 * Gives API callers an AgentHandle that keeps only the agent's instance and owner ids and looks
 * the entity up again on every call, so no AgentEntity reference is held between calls.
 */
package com.veldazo.customsoul.agent;

import com.veldazo.customsoul.api.agent.AgentHandle;
import com.veldazo.customsoul.brain.AgentBrain;
import com.veldazo.customsoul.entity.AgentEntity;

import java.util.Objects;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraftforge.server.ServerLifecycleHooks;

/** Late-bound wrapper that keeps {@link AgentEntity} internal to Custom Soul. */
public final class EntityAgentHandle implements AgentHandle {
    private final UUID instanceId;
    private final UUID ownerId;

    /**
     * The owner is captured once, here; an agent without an owner is rejected with
     * IllegalArgumentException.
     */
    public EntityAgentHandle(AgentEntity entity) {
        Objects.requireNonNull(entity, "entity");
        this.instanceId = entity.getInstanceId();
        this.ownerId = entity.getOwnerUuid()
                .orElseThrow(() -> new IllegalArgumentException("Agent has no owner"));
    }

    /**
     * Throws IllegalStateException when no server is running or no level holds the agent; each
     * mutator below goes through this method, so each can throw the same way.
     */
    public AgentEntity entity() {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) throw new IllegalStateException("Minecraft server is not running");
        return AgentManager.find(server, instanceId).orElseThrow(
                () -> new IllegalStateException("Agent is not currently loaded: " + instanceId));
    }

    @Override public UUID instanceId() { return instanceId; }
    @Override public UUID owner() { return ownerId; }
    @Override public void setAvatar(String avatarId) { entity().setAvatarId(avatarId); }
    @Override public void setPersona(String personaId) { entity().setPersonaId(personaId); }
    @Override public void enableSkill(String skillId) { entity().enableSkill(skillId); }
    @Override public void disableSkill(String skillId) { entity().disableSkill(skillId); }

    @Override
    public void sendUserMessage(String text) {
        // The entity is resolved once, and the message is sent only while its owner is online.
        AgentEntity entity = entity();
        if (entity.getOnlineOwner() == null) throw new IllegalStateException("Agent owner is not online");
        AgentBrain.sendUserMessage(entity, entity.getOnlineOwner(), text);
    }
}
