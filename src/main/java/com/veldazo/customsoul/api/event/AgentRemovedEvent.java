/*
 * Forge event carrying only the handle of an agent that was removed; the handle cannot be
 * replaced.
 */
package com.veldazo.customsoul.api.event;

import com.veldazo.customsoul.api.agent.AgentHandle;

import net.minecraftforge.eventbus.api.Event;

public final class AgentRemovedEvent extends Event {
    private final AgentHandle agent;

    public AgentRemovedEvent(AgentHandle agent) {
        this.agent = agent;
    }

    public AgentHandle getAgent() {
        return agent;
    }
}
