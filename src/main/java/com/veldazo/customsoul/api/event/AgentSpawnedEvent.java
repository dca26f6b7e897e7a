/*
 * Forge event carrying only the handle of a newly spawned agent; the handle field is final.
 */
package com.veldazo.customsoul.api.event;

import com.veldazo.customsoul.api.agent.AgentHandle;

import net.minecraftforge.eventbus.api.Event;

public final class AgentSpawnedEvent extends Event {
    private final AgentHandle agent;

    public AgentSpawnedEvent(AgentHandle agent) {
        this.agent = agent;
    }

    public AgentHandle getAgent() {
        return agent;
    }
}
