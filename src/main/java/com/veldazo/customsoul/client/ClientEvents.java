package com.veldazo.customsoul.client;

import com.veldazo.customsoul.brain.DialogueHistoryEntry;
import com.veldazo.customsoul.client.avatar.AvatarClientCache;
import com.veldazo.customsoul.client.avatar.DanceCameraController;
import com.veldazo.customsoul.client.avatar.DanceClientController;
import com.veldazo.customsoul.client.avatar.DanceMotionCache;
import com.veldazo.customsoul.client.avatar.MmdRenderBudget;
import com.veldazo.customsoul.client.avatar.MmdSkinBridge;
import com.veldazo.customsoul.client.build.ClientBuildStore;
import com.veldazo.customsoul.client.dialogue.ClientDialogueStore;
import com.veldazo.customsoul.client.dialogue.ClientReminderStore;
import com.veldazo.customsoul.client.memory.ClientMemoryStore;
import com.veldazo.customsoul.client.persona.ClientPersonaStore;
import com.veldazo.customsoul.client.persona.PersonaPortraitCache;
import com.veldazo.customsoul.client.screen.ClientAgentSelection;
import com.veldazo.customsoul.client.screen.WorkspaceScreen;
import com.veldazo.customsoul.client.screen.WorkspaceScreens;
import com.veldazo.customsoul.client.skill.ClientSkillStore;
import com.veldazo.customsoul.client.voice.VoiceController;
import com.veldazo.customsoul.config.CustomSoulConfig;
import com.veldazo.customsoul.entity.AgentEntity;
import com.veldazo.customsoul.network.CustomSoulNetwork;
import com.veldazo.customsoul.persona.Persona;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "customsoul", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ClientEvents {
    private static final UUID NO_REQUEST = new UUID(0L, 0L);
    /**
     * Per agent, the last request whose outcome was handled, so each completed reply is spoken
     * once. Agents are added the first time they are seen.
     */
    private static final Map<UUID, UUID> HANDLED_REQUESTS = new ConcurrentHashMap<>();

    private ClientEvents() {
    }

    /**
     * After each client tick: the open keys open their workspace page, then voice input, the
     * dance driver and reply speech take their turn.
     */
    @SubscribeEvent
    public static void clientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        Minecraft minecraft = Minecraft.m_91087_();
        while (ClientKeyMappings.OPEN_AGENT_MANAGER.m_90859_()) {
            WorkspaceScreens.open(WorkspaceScreen.Page.AGENTS);
        }
        while (ClientKeyMappings.OPEN_RESOURCE_CENTER.m_90859_()) {
            WorkspaceScreens.open(WorkspaceScreen.Page.RESOURCES);
        }
        while (ClientKeyMappings.OPEN_CONFIG.m_90859_()) {
            WorkspaceScreens.open(WorkspaceScreen.Page.SETTINGS);
        }
        VoiceController.tick(minecraft);
        DanceClientController.tick(minecraft);
        speakCompletedReplies(minecraft);
    }

    /**
     * Once per frame: the dance camera parks its carrier for this frame, then sets the angles.
     */
    @SubscribeEvent
    public static void cameraAngles(ViewportEvent.ComputeCameraAngles event) {
        DanceCameraController.frame(Minecraft.m_91087_(), event.getPartialTick());
        DanceCameraController.applyAngles(event);
    }

    @SubscribeEvent
    public static void fieldOfView(ViewportEvent.ComputeFov event) {
        DanceCameraController.applyFov(event);
    }

    /**
     * Nothing the client learned in one world may carry into the next.
     */
    @SubscribeEvent
    public static void loggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        ClientDialogueStore.clear();
        ClientReminderStore.clear();
        ClientMemoryStore.clear();
        ClientPersonaStore.clear();
        ClientBuildStore.clear();
        ClientSkillStore.clear();
        ClientAgentSelection.clear();
        PersonaPortraitCache.clear();
        AvatarClientCache.clear();
        DanceMotionCache.clear();
        DanceClientController.clear();
        MmdRenderBudget.clear();
        MmdSkinBridge.clear();
        VoiceController.shutdown();
        HANDLED_REQUESTS.clear();
    }

    /**
     * Speaks the reply of each owned agent's request that has just completed, in the voice of the
     * agent's persona when the client knows it (the configured voice otherwise).
     */
    private static void speakCompletedReplies(Minecraft minecraft) {
        if (minecraft.f_91074_ == null || minecraft.f_91073_ == null) {
            return;
        }
        for (AgentEntity agent : ClientAgentSelection.owned()) {
            UUID agentId = agent.m_20148_();
            ClientDialogueStore.Snapshot snapshot = ClientDialogueStore.snapshot(agentId);
            boolean active = snapshot.state() == CustomSoulNetwork.DialogueState.ACCEPTED
                    || snapshot.state() == CustomSoulNetwork.DialogueState.RUNNING;
            UUID handled = HANDLED_REQUESTS.get(agentId);
            if (handled == null) {
                // On first sight a finished request is old news; a running one is still spoken.
                HANDLED_REQUESTS.put(agentId, active ? NO_REQUEST : snapshot.requestId());
                continue;
            }
            if (active || handled.equals(snapshot.requestId())) {
                continue;
            }
            HANDLED_REQUESTS.put(agentId, snapshot.requestId());
            List<DialogueHistoryEntry> entries = snapshot.entries();
            if (snapshot.state() != CustomSoulNetwork.DialogueState.COMPLETED || entries.isEmpty()
                    || !CustomSoulConfig.get().voice.ttsEnabled) {
                continue;
            }
            // A completed reply with no text adds no entry, so only an assistant line at the end
            // is this request's reply.
            DialogueHistoryEntry last = entries.get(entries.size() - 1);
            if (!"assistant".equals(last.role())) {
                continue;
            }
            if (!ClientPersonaStore.has(agentId)) {
                // Asked for now so later replies have the persona voice.
                CustomSoulNetwork.requestPersona(agentId);
            }
            String voice = ClientPersonaStore.persona(agentId).map(Persona::ttsVoiceId).orElse("");
            VoiceController.speak(last.content(), voice);
        }
    }
}
