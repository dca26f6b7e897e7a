package com.veldazo.customsoul.api.event;

import com.veldazo.customsoul.api.agent.AgentHandle;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

/**
 * Posted before the agent processes a player's message. Cancelable, so a listener can drop the
 * message; a listener may also replace its text with setMessage.
 */
@Cancelable
public final class AgentMessageReceivedEvent extends Event {
    private final AgentHandle agent;
    private final ServerPlayer sender;
    private String message;

    public AgentMessageReceivedEvent(AgentHandle agent, ServerPlayer sender, String message) {
        this.agent = agent;
        this.sender = sender;
        this.message = message;
    }

    public AgentHandle getAgent() { return agent; }

    public ServerPlayer getSender() { return sender; }

    /**
     * May be null when a listener set null; the caller sanitizes the text again.
     */
    public String getMessage() { return message; }

    public void setMessage(String value) { message = value; }
}
