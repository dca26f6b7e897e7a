/*
 * Forge event recording that a player fed an agent, holding the agent handle, the player, the food
 * ItemStack and whether that food was a favourite. The stack is kept as passed, not copied, so
 * listeners see the caller's object.
 */
package com.veldazo.customsoul.api.event;

import com.veldazo.customsoul.api.agent.AgentHandle;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.eventbus.api.Event;

public final class AgentFedEvent extends Event {
    private final AgentHandle agent;
    private final Player player;
    private final ItemStack food;
    private final boolean favourite;

    public AgentFedEvent(AgentHandle agent, Player player, ItemStack food, boolean favourite) {
        this.agent = agent;
        this.player = player;
        this.food = food;
        this.favourite = favourite;
    }

    public AgentHandle getAgent() { return agent; }

    public Player getPlayer() { return player; }

    public ItemStack getFood() { return food; }

    public boolean isFavourite() { return favourite; }
}
