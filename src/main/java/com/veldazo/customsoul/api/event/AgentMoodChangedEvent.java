/*
 * Forge event with an agent handle and its previous and current Mood, all final and set once in
 * the constructor; lacking @Cancelable, it is observational only.
 */
package com.veldazo.customsoul.api.event;

import com.veldazo.customsoul.api.agent.AgentHandle;
import com.veldazo.customsoul.gameplay.mood.Mood;

import net.minecraftforge.eventbus.api.Event;

public final class AgentMoodChangedEvent extends Event {
    private final AgentHandle agent;
    private final Mood previous;
    private final Mood current;

    public AgentMoodChangedEvent(AgentHandle agent, Mood previous, Mood current) {
        this.agent = agent;
        this.previous = previous;
        this.current = current;
    }

    public AgentHandle getAgent() { return agent; }

    public Mood getPreviousMood() { return previous; }

    public Mood getCurrentMood() { return current; }
}
