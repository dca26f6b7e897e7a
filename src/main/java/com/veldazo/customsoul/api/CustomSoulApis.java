/*
 * Exposes one process-wide CustomSoulApi, created when this class is first loaded. Each sub-API is
 * built once and the same object is returned on every call.
 */
package com.veldazo.customsoul.api;

import com.veldazo.customsoul.api.agent.AgentApi;
import com.veldazo.customsoul.api.avatar.AvatarApi;
import com.veldazo.customsoul.api.input.InputApi;
import com.veldazo.customsoul.api.integration.IntegrationApi;
import com.veldazo.customsoul.api.internal.AgentApiImpl;
import com.veldazo.customsoul.api.internal.AvatarRegistry;
import com.veldazo.customsoul.api.internal.InputRegistry;
import com.veldazo.customsoul.api.internal.IntegrationRegistry;
import com.veldazo.customsoul.api.internal.PersonaApiImpl;
import com.veldazo.customsoul.api.persona.PersonaApi;
import com.veldazo.customsoul.api.skill.SkillApi;
import com.veldazo.customsoul.skill.SkillRegistry;

/** Service locator for the active Custom Soul API implementation. */
public final class CustomSoulApis {
    /**
     * Built eagerly on class load, so every caller, including the avatar providers registered in
     * the mod constructor, shares these registries.
     */
    private static final CustomSoulApi INSTANCE = new Implementation();
    private CustomSoulApis() {}
    public static CustomSoulApi get() { return INSTANCE; }

    private static final class Implementation implements CustomSoulApi {
        private final AgentApi agents = new AgentApiImpl();
        private final AvatarApi avatars = new AvatarRegistry();
        private final PersonaApi personas = new PersonaApiImpl();
        private final InputApi inputs = new InputRegistry();
        private final IntegrationApi integrations = new IntegrationRegistry();

        /**
         * Hard-wired to true for this implementation.
         */
        @Override public boolean isAvailable() { return true; }
        @Override public AgentApi agents() { return agents; }
        @Override public AvatarApi avatars() { return avatars; }
        /**
         * Skills are not held in a field; each call returns SkillRegistry's shared instance, the
         * same one the mod constructor fills with built-ins.
         */
        @Override public SkillApi skills() { return SkillRegistry.getInstance(); }
        @Override public PersonaApi personas() { return personas; }
        @Override public InputApi inputs() { return inputs; }
        @Override public IntegrationApi integrations() { return integrations; }
    }
}
