/*
 * Forge event reporting an agent's affection moving from one integer value to another, together
 * with an AffectionLevel; the fields are final, so listeners can read but not alter them.
 */
package com.veldazo.customsoul.api.event;

import com.veldazo.customsoul.api.agent.AgentHandle;
import com.veldazo.customsoul.gameplay.affection.AffectionLevel;

import net.minecraftforge.eventbus.api.Event;

public final class AgentAffectionChangedEvent extends Event {

    private final AgentHandle agent;
    private final int previous;
    private final int current;
    private final AffectionLevel levelReached;

    public AgentAffectionChangedEvent(
            AgentHandle agent,
            int previous,
            int current,
            AffectionLevel levelReached
    ) {
        this.agent = agent;
        this.previous = previous;
        this.current = current;
        this.levelReached = levelReached;
    }

    public AgentHandle getAgent() {
        return agent;
    }

    public int getPreviousAffection() {
        return previous;
    }

    public int getCurrentAffection() {
        return current;
    }

    /**
     * Signed change: previous 10 and current 25 give 15, while a drop from 25 to 10 gives -15.
     */
    public int getDelta() {
        return current - previous;
    }

    public AffectionLevel getLevelReached() {
        return levelReached;
    }
}
