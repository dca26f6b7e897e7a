package com.veldazo.customsoul.client.screen;

import com.veldazo.customsoul.client.voice.VoiceController;
import com.veldazo.customsoul.entity.AgentEntity;

import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;

/**
 * Single client-side source of truth for "the agent the player is acting on".
 * Pages resolve the agent from here, and picking a row writes here.
 */
public final class ClientAgentSelection {

    /**
     * Volatile, so a write from one thread is seen by any thread that reads it.
     */
    private static volatile UUID selectedId;

    private ClientAgentSelection() {}

    public static UUID selectedId() {
        return selectedId;
    }

    public static void select(AgentEntity agent) {
        // A null agent is ignored. Use clear() to drop the selection.
        if (agent == null) return;
        selectedId = agent.getInstanceId();
        // Keep the push-to-talk target in step with the selection.
        VoiceController.setTarget(selectedId);
    }

    /** Owned agents within 256 blocks of the player, sorted by name. */
    public static List<AgentEntity> owned() {
        Minecraft minecraft = Minecraft.m_91087_();
        // Returns an empty list with no world or player, so callers never see null.
        if (minecraft.f_91073_ == null || minecraft.f_91074_ == null) return List.of();
        return minecraft.f_91073_.m_6443_(AgentEntity.class,
                        minecraft.f_91074_.m_20191_().m_82400_(256.0),
                        agent -> agent.isOwnedBy(minecraft.f_91074_))
                .stream()
                .sorted(Comparator.comparing(AgentEntity::getInstanceName))
                .toList();
    }

    /**
     * The agent the client should show: the explicit selection when it is still
     * among the owned agents, otherwise the first owned agent, which then
     * becomes the selection.
     */
    public static AgentEntity resolve() {
        List<AgentEntity> owned = owned();
        if (owned.isEmpty()) return null;
        if (selectedId != null) {
            for (AgentEntity agent : owned) {
                if (selectedId.equals(agent.getInstanceId())) return agent;
            }
        }
        // The fallback also writes the selection, so calling resolve() can change the push-to-talk
        // target.
        select(owned.get(0));
        return owned.get(0);
    }

    /**
     * Only drops the id. The push-to-talk target set by select() is left as it was.
     */
    public static void clear() {
        selectedId = null;
    }
}
