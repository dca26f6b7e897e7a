/*
 * Forge event carrying an agent handle with its previous and current Activity; all three fields
 * are final and set only in the constructor, and without @Cancelable listeners can only observe
 * it.
 */
package com.veldazo.customsoul.api.event;

import com.veldazo.customsoul.api.agent.AgentHandle;
import com.veldazo.customsoul.gameplay.activity.Activity;

import net.minecraftforge.eventbus.api.Event;

public final class AgentActivityChangedEvent extends Event {
    private final AgentHandle agent;
    private final Activity previous;
    private final Activity current;

    public AgentActivityChangedEvent(AgentHandle agent, Activity previous, Activity current) {
        this.agent = agent;
        this.previous = previous;
        this.current = current;
    }

    public AgentHandle getAgent() { return agent; }

    public Activity getPreviousActivity() { return previous; }

    public Activity getCurrentActivity() { return current; }
}
