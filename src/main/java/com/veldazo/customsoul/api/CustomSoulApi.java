package com.veldazo.customsoul.api;

import com.veldazo.customsoul.api.agent.AgentApi;
import com.veldazo.customsoul.api.avatar.AvatarApi;
import com.veldazo.customsoul.api.input.InputApi;
import com.veldazo.customsoul.api.integration.IntegrationApi;
import com.veldazo.customsoul.api.persona.PersonaApi;
import com.veldazo.customsoul.api.skill.SkillApi;

/**
 * Public service root for Custom Soul ecosystem mods.
 *
 * <p>Obtain the current implementation with {@link CustomSoulApis#get()}.</p>
 */
public interface CustomSoulApi {
    /** Version of the public API surface. */
    int API_VERSION = 1;

    /**
     * Callers compile API_VERSION in as a constant, so comparing it with this runtime value shows
     * a version mismatch.
     */
    default int getApiVersion() { return API_VERSION; }
    boolean isAvailable();

    AgentApi agents();
    AvatarApi avatars();
    SkillApi skills();
    PersonaApi personas();
    InputApi inputs();
    IntegrationApi integrations();
}
