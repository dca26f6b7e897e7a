/*
 * Each call walks every online player's owned agents that pass the m_6084_ check and share the
 * owner's m_9236_ value, builds a ProactiveAwareness.State for each, and records the outcome in
 * the static MEMORY map. That map carries state between calls: proximity and last-near time
 * produce the owner-returned flag, and the remark timestamps feed the cooldowns in choose. Entries
 * for agents not visited in a call are dropped, so such an agent later starts again from
 * Memory.EMPTY.
 */
package com.veldazo.customsoul.gameplay.awareness;

import com.veldazo.customsoul.agent.AgentManager;
import com.veldazo.customsoul.config.CustomSoulConfig;
import com.veldazo.customsoul.entity.AgentEntity;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Stateful ticker for {@link ProactiveAwareness}: remembers per-agent proximity and
 * last-remark times, evaluates the pure decision about once a second, and speaks at most one
 * line per agent per cycle through the agent's own reply bubble (skipping agents whose
 * reply is still visible). Gated by the proactive-remarks config toggle.
 */
public final class ProactiveAwarenessManager {
    private static final Map<UUID, Memory> MEMORY = new HashMap<>();

    private ProactiveAwarenessManager() {
    }

    public static void tick(MinecraftServer server) {
        // Work happens only when m_129921_() is a multiple of 20; every other call returns at
        // once.
        if (server == null || server.m_129921_() % 20 != 0) return;
        if (!CustomSoulConfig.get().context.proactiveRemarksEnabled) return;
        long now = System.currentTimeMillis();
        Set<UUID> seen = new HashSet<>();
        for (ServerPlayer owner : server.m_6846_().m_11314_()) {
            for (AgentEntity agent : AgentManager.ownedBy(server, owner.m_20148_())) {
                if (!agent.m_6084_() || agent.m_9236_() != owner.m_9236_()) continue;
                seen.add(agent.m_20148_());
                tickAgent(agent, owner, now);
            }
        }
        // Removes entries for agents not visited in this pass, including those skipped by the
        // m_6084_ or m_9236_ check.
        MEMORY.keySet().removeIf(id -> !seen.contains(id));
    }

    private static void tickAgent(AgentEntity agent, ServerPlayer owner, long now) {
        double distance = Math.sqrt(agent.m_20280_(owner));
        boolean near = distance <= ProactiveAwareness.OWNER_NEAR_DISTANCE;
        Memory memory = MEMORY.getOrDefault(agent.m_20148_(), Memory.EMPTY);
        // True only when the owner is near now, was not near last pass, had been near at least
        // once (a zero lastNearMillis from Memory.EMPTY fails), and that was over 30 s ago; e.g.
        // last near at 10,000 ms and now 45,000 ms gives 35,000 > 30,000.
        boolean justReturned = near && !memory.wasNear() && memory.lastNearMillis() > 0
                && now - memory.lastNearMillis() > 30_000L;
        long lastRemark = memory.lastRemarkMillis();
        long lastNightRemark = memory.lastNightRemarkMillis();
        // Never talk over a live reply bubble — remarks are filler, not interruptions.
        boolean replyActive = agent.getReplyVisibleUntil() > agent.m_9236_().m_46467_();
        if (!replyActive) {
            // The divisor is floored at 1f so the health ratio never divides by zero.
            ProactiveAwareness.Remark remark = ProactiveAwareness.choose(new ProactiveAwareness.State(
                    near, justReturned, owner.m_21223_() / Math.max(1f, owner.m_21233_()),
                    agent.m_9236_().m_46462_(), agent.getHunger(), now,
                    lastRemark, lastNightRemark));
            if (remark != ProactiveAwareness.Remark.NONE) {
                String text = Component.m_237115_(ProactiveAwareness.translationKey(remark)).getString();
                // Duration is bubbleSeconds × 20 but never below 20; a setting of 0 gives 20.
                agent.showReply(text, Math.max(20, CustomSoulConfig.get().ui.bubbleSeconds * 20));
                agent.appendDialogue("assistant", text);
                // Any spoken remark restarts the shared cooldown, while only NIGHT also restarts
                // the night timer.
                lastRemark = now;
                if (remark == ProactiveAwareness.Remark.NIGHT) lastNightRemark = now;
            }
        }
        // lastNearMillis advances only while near, so once the owner leaves it keeps the last
        // moment they were close.
        MEMORY.put(agent.m_20148_(), new Memory(
                near, near ? now : memory.lastNearMillis(), lastRemark, lastNightRemark));
    }

    public static void clear() {
        MEMORY.clear();
    }

    private record Memory(boolean wasNear, long lastNearMillis, long lastRemarkMillis,
                          long lastNightRemarkMillis) {
        /**
         * Zero timestamps let choose treat every cooldown as elapsed, since now minus 0 far
         * exceeds each limit.
         */
        private static final Memory EMPTY = new Memory(false, 0L, 0L, 0L);
    }
}
