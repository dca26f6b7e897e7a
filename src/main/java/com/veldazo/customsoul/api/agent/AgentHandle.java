package com.veldazo.customsoul.api.agent;

import java.util.UUID;

/**
 * Public runtime handle for one Agent instance.
 * Implementations must expose only bounded accessors and must not leak the Entity object.
 */
public interface AgentHandle {
    UUID instanceId();

    UUID owner();

    /**
     * These setters take plain string ids rather than entity or renderer objects, keeping the
     * handle bounded.
     */
    void setAvatar(String avatarId);

    void setPersona(String personaId);

    void enableSkill(String skillId);

    void disableSkill(String skillId);

    void sendUserMessage(String message);
}
