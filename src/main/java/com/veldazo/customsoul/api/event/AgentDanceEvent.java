package com.veldazo.customsoul.api.event;

import com.veldazo.customsoul.api.agent.AgentHandle;

import net.minecraftforge.eventbus.api.Event;

/**
 * Fired when an Agent starts or stops a dance project.
 *
 * <p>This event is observational and not cancelable.</p>
 */
public final class AgentDanceEvent extends Event {
    private final AgentHandle agent;
    private final String projectId;
    /**
     * True when the dance begins, false when it ends.
     */
    private final boolean starting;

    public AgentDanceEvent(AgentHandle agent, String projectId, boolean starting) {
        this.agent = agent;
        // A null project id becomes an empty string, so getProjectId never returns null.
        this.projectId = projectId == null ? "" : projectId;
        this.starting = starting;
    }

    public AgentHandle getAgent() {
        return agent;
    }

    public String getProjectId() {
        return projectId;
    }

    public boolean isStarting() {
        return starting;
    }
}
