package com.veldazo.customsoul.event;

import com.veldazo.customsoul.agent.AgentSelection;
import com.veldazo.customsoul.agent.EntityAgentHandle;
import com.veldazo.customsoul.api.event.AgentRemovedEvent;
import com.veldazo.customsoul.api.event.AgentSpawnedEvent;
import com.veldazo.customsoul.brain.AgentBrain;
import com.veldazo.customsoul.build.BuildManager;
import com.veldazo.customsoul.command.CustomSoulCommands;
import com.veldazo.customsoul.dialogue.ConversationLogStore;
import com.veldazo.customsoul.dialogue.ReminderManager;
import com.veldazo.customsoul.entity.AgentEntity;
import com.veldazo.customsoul.gameplay.awareness.ProactiveAwarenessManager;
import com.veldazo.customsoul.memory.MemoryRepository;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Server lifecycle and {@link AgentEntity} spawn / removal events, plus ownership teardown.
 *
 * <p>{@code @EventBusSubscriber} auto-registers all {@code @SubscribeEvent} methods here.</p>
 */
@Mod.EventBusSubscriber(modid = "customsoul", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class CommonEvents {

    /**
     * Holds only static handlers; never instantiated.
     */
    private CommonEvents() {
    }

    @SubscribeEvent
    public static void registerCommands(RegisterCommandsEvent event) {
        CustomSoulCommands.register(event.getDispatcher());
    }

    @SubscribeEvent
    public static void serverStarted(ServerStartedEvent event) {
        // Restore saved builds and reminders.
        BuildManager.get().load(event.getServer());
        ReminderManager.load(event.getServer());
    }

    @SubscribeEvent
    public static void serverTick(TickEvent.ServerTickEvent event) {
        // END phase only, so each manager ticks once per server tick.
        if (event.phase == TickEvent.Phase.END) {
            BuildManager.get().tick(event.getServer());
            ReminderManager.tick(event.getServer());     // fire due reminders
            ProactiveAwarenessManager.tick(event.getServer());
        }
    }

    @SubscribeEvent
    public static void serverStopping(ServerStoppingEvent event) {
        // Cancel in-flight agent work first, then tear down builds and flush the stores.
        AgentBrain.cancelAll();
        BuildManager.get().clear(event.getServer());
        ConversationLogStore.flush();
        ReminderManager.flushAndClear();
        ProactiveAwarenessManager.clear();
        MemoryRepository.flushAndClear();
    }

    /** A player changing dimension cancels the work of the agents they own. */
    @SubscribeEvent
    public static void playerChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        // Only work is cancelled, by owner UUID; the agents stay in the world.
        AgentBrain.cancelOwnedBy(event.getEntity().m_20148_());
    }

    /** A player logging out cancels the work of the agents they own and drops their agent selection. */
    @SubscribeEvent
    public static void playerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        AgentBrain.cancelOwnedBy(event.getEntity().m_20148_());
        // Cancelling needs only the UUID, but clearing a selection needs a ServerPlayer.
        if (event.getEntity() instanceof ServerPlayer player) {
            AgentSelection.clear(player);
        }
    }

    /** Post {@link AgentSpawnedEvent} once for an owned agent joining a server level. */
    @SubscribeEvent
    public static void agentJoined(EntityJoinLevelEvent event) {
        // Only server levels post events, so the client copy of an agent does not post too.
        if (event.getLevel().f_46443_) {
            return;
        }
        // markSpawnEventPosted is checked last, so an unowned agent does not use up its one post;
        // if it gains an owner, a later join still posts.
        if (event.getEntity() instanceof AgentEntity agent
                && agent.getOwnerUuid().isPresent()
                && agent.markSpawnEventPosted()) {
            MinecraftForge.EVENT_BUS.post(new AgentSpawnedEvent(new EntityAgentHandle(agent)));
        }
    }

    /**
     * An agent leaving a server level has its work cancelled (unless it is only changing
     * dimension), and an owned agent that is being destroyed posts {@link AgentRemovedEvent}.
     */
    @SubscribeEvent
    public static void agentLeft(EntityLeaveLevelEvent event) {
        if (event.getLevel().f_46443_) {
            return;
        }
        if (event.getEntity() instanceof AgentEntity agent) {
            // The reason may be null; work is then still cancelled, but no removal event is
            // posted.
            Entity.RemovalReason reason = agent.m_146911_();
            // Agents that are only changing dimension keep their work.
            if (reason != Entity.RemovalReason.CHANGED_DIMENSION) {
                AgentBrain.cancel(agent.getInstanceId());
            }
            if (reason != null && reason.m_146965_() && agent.getOwnerUuid().isPresent()) {
                MinecraftForge.EVENT_BUS.post(
                        new AgentRemovedEvent(new EntityAgentHandle(agent)));
            }
        }
    }
}
