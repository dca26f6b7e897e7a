/*
 * Defines one Forge SimpleChannel that carries the agent features between client and server: chat
 * messages and their progress, dialogue history, persona editing with portraits, memories,
 * reminders, skills, dance control and build jobs. Static helpers on the client build request
 * records and send them to the server. Server handlers that target an agent look it up and ignore
 * or reject it unless the sender owns it, act through the managers, and usually reply to that
 * player alone. Client handlers pass each reply to the matching client store. Every message is a
 * nested record whose encode and decode must keep one field order, and register() must add
 * messages in the same order on both sides because packet ids follow that order.
 */
package com.veldazo.customsoul.network;

import com.veldazo.customsoul.agent.AgentManager;
import com.veldazo.customsoul.brain.AgentBrain;
import com.veldazo.customsoul.brain.DialogueHistoryEntry;
import com.veldazo.customsoul.build.BuildManager;
import com.veldazo.customsoul.build.BuildStatus;
import com.veldazo.customsoul.client.build.ClientBuildStore;
import com.veldazo.customsoul.client.dialogue.ClientDialogueStore;
import com.veldazo.customsoul.client.dialogue.ClientReminderStore;
import com.veldazo.customsoul.client.memory.ClientMemoryStore;
import com.veldazo.customsoul.client.persona.ClientPersonaStore;
import com.veldazo.customsoul.client.skill.ClientSkillStore;
import com.veldazo.customsoul.dialogue.ReminderManager;
import com.veldazo.customsoul.entity.AgentEntity;
import com.veldazo.customsoul.memory.MemoryCategory;
import com.veldazo.customsoul.memory.MemoryEntry;
import com.veldazo.customsoul.memory.MemoryMeta;
import com.veldazo.customsoul.memory.MemoryRepository;
import com.veldazo.customsoul.mmd.DanceProject;
import com.veldazo.customsoul.mmd.DanceProjectManager;
import com.veldazo.customsoul.persona.Persona;
import com.veldazo.customsoul.persona.PersonaManager;
import com.veldazo.customsoul.resource.LocalResourceManager;
import com.veldazo.customsoul.skill.SkillRegistry;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

public final class CustomSoulNetwork
{
    /**
     * The same string is given as the version and checked by both acceptance predicates, so client
     * and server only join this channel when their strings are exactly equal. Without a change
     * here, a changed packet layout or registration order would only show up as a decoding
     * failure.
     */
    private static final String PROTOCOL = "6";
    /**
     * Upper bound on chat text. The client trims outgoing messages to it, and the same value
     * bounds dialogue state text and history content on both the write and the read side of each
     * codec.
     */
    private static final int MAX_MESSAGE = 4_000;
    /**
     * Longest dance project id kept; controlDance and the DanceControl constructor both trim to it
     * before encode writes it.
     */
    private static final int MAX_DANCE_PROJECT = 96;
    /**
     * Bounds for the five persona strings, used in matching pairs by writePersona and readPersona;
     * each read must use the same bound as the write for that field.
     */
    private static final int MAX_PERSONA_ID = 128;
    private static final int MAX_PERSONA_NAME = 64;
    private static final int MAX_PERSONA_PROMPT = 8_000;
    private static final int MAX_PERSONA_VOICE = 128;
    private static final int MAX_PERSONA_PORTRAIT = 256;

    /**
     * 1_048_576 is 1024 × 1024 bytes. portraitBytes refuses files larger than this, the
     * PersonaResponse constructor replaces larger arrays with an empty one, and decode passes the
     * same value when reading the portrait.
     */
    private static final int MAX_PORTRAIT_BYTES = 1_048_576;
    /**
     * The namespace and path identify the channel, and the version supplier and both predicates
     * all use PROTOCOL.
     */
    private static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            ResourceLocation.fromNamespaceAndPath("customsoul", "main"),
            () -> PROTOCOL,
            PROTOCOL::equals,
            PROTOCOL::equals
    );
    /**
     * Packet ids come from this counter in the order register() adds messages, so the sequence of
     * calls there is part of the wire format; register() is expected to run once on each side.
     */
    private static int nextId;

    private CustomSoulNetwork()
    {
    }

    /**
     * Adds every message type with its direction, its encode and decode pair and its handler.
     * consumerMainThread makes Forge run each handler on the main game thread, so handlers can
     * touch entities and managers directly. Requests are PLAY_TO_SERVER and replies
     * PLAY_TO_CLIENT. New messages belong at the end so existing ids keep their positions.
     */
    public static void register()
    {
        CHANNEL.messageBuilder(AgentMessageRequest.class, nextId++, NetworkDirection.PLAY_TO_SERVER)
                .encoder(AgentMessageRequest::encode)
                .decoder(AgentMessageRequest::decode)
                .consumerMainThread(CustomSoulNetwork::handleMessageRequest)
                .add();
        CHANNEL.messageBuilder(AgentCancelRequest.class, nextId++, NetworkDirection.PLAY_TO_SERVER)
                .encoder(AgentCancelRequest::encode)
                .decoder(AgentCancelRequest::decode)
                .consumerMainThread(CustomSoulNetwork::handleCancelRequest)
                .add();
        CHANNEL.messageBuilder(AgentHistoryRequest.class, nextId++, NetworkDirection.PLAY_TO_SERVER)
                .encoder(AgentHistoryRequest::encode)
                .decoder(AgentHistoryRequest::decode)
                .consumerMainThread(CustomSoulNetwork::handleHistoryRequest)
                .add();
        CHANNEL.messageBuilder(AgentDialogueState.class, nextId++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(AgentDialogueState::encode)
                .decoder(AgentDialogueState::decode)
                .consumerMainThread(CustomSoulNetwork::handleDialogueState)
                .add();
        CHANNEL.messageBuilder(AgentHistoryResponse.class, nextId++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(AgentHistoryResponse::encode)
                .decoder(AgentHistoryResponse::decode)
                .consumerMainThread(CustomSoulNetwork::handleHistoryResponse)
                .add();
        CHANNEL.messageBuilder(PersonaRequest.class, nextId++, NetworkDirection.PLAY_TO_SERVER)
                .encoder(PersonaRequest::encode).decoder(PersonaRequest::decode)
                .consumerMainThread(CustomSoulNetwork::handlePersonaRequest).add();
        CHANNEL.messageBuilder(PersonaSaveRequest.class, nextId++, NetworkDirection.PLAY_TO_SERVER)
                .encoder(PersonaSaveRequest::encode).decoder(PersonaSaveRequest::decode)
                .consumerMainThread(CustomSoulNetwork::handlePersonaSave).add();
        CHANNEL.messageBuilder(PersonaResponse.class, nextId++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(PersonaResponse::encode).decoder(PersonaResponse::decode)
                .consumerMainThread(CustomSoulNetwork::handlePersonaResponse).add();
        CHANNEL.messageBuilder(MemoryRequest.class, nextId++, NetworkDirection.PLAY_TO_SERVER)
                .encoder(MemoryRequest::encode).decoder(MemoryRequest::decode)
                .consumerMainThread(CustomSoulNetwork::handleMemoryRequest).add();
        CHANNEL.messageBuilder(MemoryMutation.class, nextId++, NetworkDirection.PLAY_TO_SERVER)
                .encoder(MemoryMutation::encode).decoder(MemoryMutation::decode)
                .consumerMainThread(CustomSoulNetwork::handleMemoryMutation).add();
        CHANNEL.messageBuilder(MemoryResponse.class, nextId++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(MemoryResponse::encode).decoder(MemoryResponse::decode)
                .consumerMainThread(CustomSoulNetwork::handleMemoryResponse).add();
        CHANNEL.messageBuilder(ReminderRequest.class, nextId++, NetworkDirection.PLAY_TO_SERVER)
                .encoder(ReminderRequest::encode).decoder(ReminderRequest::decode)
                .consumerMainThread(CustomSoulNetwork::handleReminderRequest).add();
        CHANNEL.messageBuilder(ReminderMutation.class, nextId++, NetworkDirection.PLAY_TO_SERVER)
                .encoder(ReminderMutation::encode).decoder(ReminderMutation::decode)
                .consumerMainThread(CustomSoulNetwork::handleReminderMutation).add();
        CHANNEL.messageBuilder(ReminderResponse.class, nextId++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(ReminderResponse::encode).decoder(ReminderResponse::decode)
                .consumerMainThread(CustomSoulNetwork::handleReminderResponse).add();
        CHANNEL.messageBuilder(SkillRequest.class, nextId++, NetworkDirection.PLAY_TO_SERVER)
                .encoder(SkillRequest::encode).decoder(SkillRequest::decode)
                .consumerMainThread(CustomSoulNetwork::handleSkillRequest).add();
        CHANNEL.messageBuilder(SkillToggle.class, nextId++, NetworkDirection.PLAY_TO_SERVER)
                .encoder(SkillToggle::encode).decoder(SkillToggle::decode)
                .consumerMainThread(CustomSoulNetwork::handleSkillToggle).add();
        CHANNEL.messageBuilder(SkillResponse.class, nextId++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(SkillResponse::encode).decoder(SkillResponse::decode)
                .consumerMainThread(CustomSoulNetwork::handleSkillResponse).add();
        CHANNEL.messageBuilder(DanceControl.class, nextId++, NetworkDirection.PLAY_TO_SERVER)
                .encoder(DanceControl::encode).decoder(DanceControl::decode)
                .consumerMainThread(CustomSoulNetwork::handleDanceControl).add();
        CHANNEL.messageBuilder(BuildRequest.class, nextId++, NetworkDirection.PLAY_TO_SERVER)
                .encoder(BuildRequest::encode).decoder(BuildRequest::decode)
                .consumerMainThread(CustomSoulNetwork::handleBuildRequest).add();
        CHANNEL.messageBuilder(BuildStatusResponse.class, nextId++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(BuildStatusResponse::encode).decoder(BuildStatusResponse::decode)
                .consumerMainThread(CustomSoulNetwork::handleBuildStatusResponse).add();
    }

    /**
     * Creates a fresh request id and registers it with ClientDialogueStore before sending, so the
     * store knows the id before any AgentDialogueState carrying it comes back. The text is
     * stripped and trimmed to MAX_MESSAGE first; text that is blank after stripping is still sent
     * but dropped by handleMessageRequest. The returned id lets the caller follow the request.
     */
    public static UUID sendAgentMessage(UUID agentId, String message)
    {
        UUID requestId = UUID.randomUUID();
        ClientDialogueStore.beginRequest(agentId, requestId);
        CHANNEL.sendToServer(new AgentMessageRequest(requestId, agentId, limited(message, MAX_MESSAGE)));
        return requestId;
    }

    /**
     * No local state is touched; the server cancels by the agent's instance id and sends no reply
     * of its own.
     */
    public static void cancelAgent(UUID agentId)
    {
        CHANNEL.sendToServer(new AgentCancelRequest(agentId));
    }

    public static void requestHistory(UUID agentId)
    {
        CHANNEL.sendToServer(new AgentHistoryRequest(agentId));
    }

    /**
     * Sends only when ClientPersonaStore.beginRequest returns true; otherwise nothing goes out and
     * no PersonaResponse follows from this call.
     */
    public static void requestPersona(UUID agentId)
    {
        if (ClientPersonaStore.beginRequest(agentId))
        {
            CHANNEL.sendToServer(new PersonaRequest(agentId));
        }
    }

    /**
     * Null arguments are dropped without sending. The server answers with a PersonaResponse whose
     * status is SAVED, SAVE_FAILED or NOT_FOUND.
     */
    public static void savePersona(UUID agentId, Persona persona)
    {
        if (agentId != null && persona != null)
        {
            CHANNEL.sendToServer(new PersonaSaveRequest(agentId, persona));
        }
    }

    /**
     * The query is stripped and trimmed to 128 characters, the same bound MemoryRequest uses in
     * its codec; the server answers with at most 128 entries.
     */
    public static void requestMemories(UUID agentId, String query)
    {
        if (agentId != null)
        {
            CHANNEL.sendToServer(new MemoryRequest(agentId, limited(query, 128)));
        }
    }

    /**
     * The record's constructor has already normalized its fields. The server answers with the
     * refreshed memory list and a status such as ADDED, UPDATED, DELETED, NOT_FOUND or FAILED.
     */
    public static void mutateMemory(MemoryMutation value)
    {
        if (value != null)
        {
            CHANNEL.sendToServer(value);
        }
    }

    public static void requestReminders(UUID agentId)
    {
        if (agentId != null)
        {
            CHANNEL.sendToServer(new ReminderRequest(agentId));
        }
    }

    /**
     * The server replies with the reminder list and DELETED, NOT_FOUND or a CLEARED_ status.
     */
    public static void mutateReminder(ReminderMutation value)
    {
        if (value != null)
        {
            CHANNEL.sendToServer(value);
        }
    }

    public static void requestSkills(UUID agentId)
    {
        if (agentId != null)
        {
            CHANNEL.sendToServer(new SkillRequest(agentId));
        }
    }

    /**
     * The skill id is trimmed to 128 characters here and again by the SkillToggle constructor; the
     * server replies with the full skill list and a status.
     */
    public static void toggleSkill(UUID agentId, String skillId, boolean enabled)
    {
        if (agentId != null)
        {
            CHANNEL.sendToServer(new SkillToggle(agentId, limited(skillId, 128), enabled));
        }
    }

    /**
     * A null agent or action means nothing is sent. A null project id becomes empty, the id is
     * trimmed to MAX_DANCE_PROJECT, and speed passes through DanceProject.clampSpeed; the server
     * sends no reply to dance control.
     */
    public static void controlDance(UUID agentId, DanceAction action, String projectId,
                                    boolean loop, float speed, boolean camera)
    {
        if (agentId == null || action == null)
        {
            return;
        }
        CHANNEL.sendToServer(new DanceControl(agentId, action, limited(projectId == null ? "" : projectId, MAX_DANCE_PROJECT),
                loop, DanceProject.clampSpeed(speed), camera));
    }

    /**
     * REFRESH only asks for the current status, while cancelBuild and undoBuild below act on the
     * sender's build job and return a result code.
     */
    public static void requestBuildStatus()
    {
        CHANNEL.sendToServer(new BuildRequest(BuildAction.REFRESH));
    }

    public static void cancelBuild()
    {
        CHANNEL.sendToServer(new BuildRequest(BuildAction.CANCEL));
    }

    public static void undoBuild()
    {
        CHANNEL.sendToServer(new BuildRequest(BuildAction.UNDO));
    }

    /**
     * Pushes one dialogue state to a single player. handleMessageRequest uses it for the NOT_FOUND
     * failure; it is public, so progress for a request can also be sent from outside this class.
     * The text is stripped and trimmed to MAX_MESSAGE before the record is built.
     */
    public static void sendState(ServerPlayer player, UUID requestId, UUID agentId,
                                 DialogueState state, String text)
    {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new AgentDialogueState(requestId, agentId, state, limited(text, MAX_MESSAGE)));
    }

    /**
     * Drops the message when there is no sender or the text is blank. A missing or foreign agent
     * gets a FAILED state with text NOT_FOUND under the original request id, so the pending
     * request in ClientDialogueStore receives an answer; otherwise the text and request id go to
     * AgentBrain.sendUserMessage.
     */
    private static void handleMessageRequest(AgentMessageRequest message,
                                             java.util.function.Supplier<NetworkEvent.Context> contextSupplier)
    {
        ServerPlayer player = contextSupplier.get().getSender();
        if (player == null || message.text().isBlank())
        {
            return;
        }
        Optional<AgentEntity> agent = AgentManager.find(player.m_20194_(), message.agentId())
                .filter(value -> value.isOwnedBy(player));
        if (agent.isEmpty())
        {
            sendState(player, message.requestId(), message.agentId(), DialogueState.FAILED, "NOT_FOUND");
            return;
        }
        AgentBrain.sendUserMessage(agent.get(), player, message.text(), message.requestId());
    }

    /**
     * Cancels by the agent's instance id rather than the id that was sent, and does nothing, with
     * no reply, when the agent is missing or not owned.
     */
    private static void handleCancelRequest(AgentCancelRequest message,
                                            java.util.function.Supplier<NetworkEvent.Context> contextSupplier)
    {
        ServerPlayer player = contextSupplier.get().getSender();
        if (player == null)
        {
            return;
        }
        AgentManager.find(player.m_20194_(), message.agentId())
                .filter(value -> value.isOwnedBy(player))
                .ifPresent(value -> AgentBrain.cancel(value.getInstanceId()));
    }

    /**
     * Replies only when an owned agent is found. The whole history is handed to the response
     * record, and its encoder writes only the last 20 entries.
     */
    private static void handleHistoryRequest(AgentHistoryRequest message,
                                             java.util.function.Supplier<NetworkEvent.Context> contextSupplier)
    {
        ServerPlayer player = contextSupplier.get().getSender();
        if (player == null)
        {
            return;
        }
        AgentManager.find(player.m_20194_(), message.agentId())
                .filter(value -> value.isOwnedBy(player))
                .ifPresent(agent -> CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                        new AgentHistoryResponse(agent.getInstanceId(), agent.getDialogueHistory())));
    }

    /**
     * DistExecutor runs the inner supplier only on the client side; the nested lambda keeps client
     * store classes from loading on a dedicated server. Every client-bound handler below uses the
     * same pattern.
     */
    private static void handleDialogueState(AgentDialogueState message,
                                            java.util.function.Supplier<NetworkEvent.Context> contextSupplier)
    {
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> ClientDialogueStore.accept(message));
    }

    private static void handleHistoryResponse(AgentHistoryResponse message,
                                              java.util.function.Supplier<NetworkEvent.Context> contextSupplier)
    {
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> ClientDialogueStore.replaceHistory(message.agentId(), message.entries()));
    }

    /**
     * Unlike the memory, reminder and skill handlers, this one answers even for a missing or
     * foreign agent, so the client store always gets a result.
     */
    private static void handlePersonaRequest(PersonaRequest message,
                                             java.util.function.Supplier<NetworkEvent.Context> contextSupplier)
    {
        ServerPlayer player = contextSupplier.get().getSender();
        if (player == null)
        {
            return;
        }
        AgentEntity agent = AgentManager.find(player.m_20194_(), message.agentId())
                .filter(value -> value.isOwnedBy(player))
                .orElse(null);
        // The failure reply echoes the requested id with the default persona, an empty portrait,
        // success false and NOT_FOUND.
        if (agent == null)
        {
            CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                    new PersonaResponse(message.agentId(), Persona.defaultPersona(),
                            new byte[0], false, "NOT_FOUND"));
            return;
        }
        // The persona is loaded by the agent's stored persona id and the reply carries the agent's
        // instance id; portraitBytes yields an empty array when no portrait can be read.
        Persona persona = PersonaManager.load(agent.getPersonaId());
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new PersonaResponse(agent.getInstanceId(), persona, portraitBytes(persona),
                        true, "LOADED"));
    }

    /**
     * Same ownership check and NOT_FOUND reply as handlePersonaRequest; on success the agent is
     * pointed at the saved persona id and takes its display name.
     */
    private static void handlePersonaSave(PersonaSaveRequest message,
                                          java.util.function.Supplier<NetworkEvent.Context> contextSupplier)
    {
        ServerPlayer player = contextSupplier.get().getSender();
        if (player == null)
        {
            return;
        }
        AgentEntity agent = AgentManager.find(player.m_20194_(), message.agentId())
                .filter(value -> value.isOwnedBy(player))
                .orElse(null);
        if (agent == null)
        {
            CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                    new PersonaResponse(message.agentId(), Persona.defaultPersona(),
                            new byte[0], false, "NOT_FOUND"));
            return;
        }
        // Saving comes first, so the agent is changed only after PersonaManager.save returns. Any
        // exception in this block, including one from the calls after save, leads to a SAVE_FAILED
        // reply.
        try
        {
            PersonaManager.save(message.persona());
            agent.setPersonaId(message.persona().id());
            agent.setInstanceName(message.persona().displayName());
            CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                    new PersonaResponse(agent.getInstanceId(), message.persona(),
                            portraitBytes(message.persona()), true, "SAVED"));
        }
        catch (Exception exception)
        {
            // The failure reply reloads the persona from the agent's current persona id and sends
            // no portrait bytes.
            CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                    new PersonaResponse(agent.getInstanceId(),
                            PersonaManager.load(agent.getPersonaId()), new byte[0],
                            false, "SAVE_FAILED"));
        }
    }

    private static void handlePersonaResponse(PersonaResponse message,
                                              java.util.function.Supplier<NetworkEvent.Context> contextSupplier)
    {
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> ClientPersonaStore.accept(message.agentId(), message.persona(),
                        message.portraitData(), message.success(), message.statusCode()));
    }

    /**
     * ownedAgent already returns null for a null sender, so this check covers a missing sender, an
     * unknown agent and a foreign agent; in each case no reply is sent.
     */
    private static void handleMemoryRequest(MemoryRequest message,
                                            java.util.function.Supplier<NetworkEvent.Context> contextSupplier)
    {
        ServerPlayer player = contextSupplier.get().getSender();
        AgentEntity agent = ownedAgent(player, message.agentId());
        if (player == null || agent == null)
        {
            return;
        }
        sendMemories(player, agent, message.query(), "LOADED");
    }

    private static void handleMemoryMutation(MemoryMutation message,
                                             java.util.function.Supplier<NetworkEvent.Context> contextSupplier)
    {
        ServerPlayer player = contextSupplier.get().getSender();
        AgentEntity agent = ownedAgent(player, message.agentId());
        if (player == null || agent == null)
        {
            return;
        }
        // The repository is fetched for the server and the player's m_20148_() value, and every
        // call below also passes the agent's instance id.
        MemoryRepository repository = MemoryRepository.get(player.m_20194_(), player.m_20148_());
        String status;
        try
        {
            // Each action maps to the status sent back. UPDATE and DELETE report NOT_FOUND when
            // the repository returns false; CLEAR appends the value returned by clear, so a return
            // of 3 gives CLEARED_3. MemoryResponse trims the status to 32 characters.
            status = switch (message.action()) {
                case ADD -> {
                    repository.add(agent.getInstanceId(), message.category(), message.content(), message.importance());
                    yield "ADDED";
                }
                case UPDATE -> repository.update(agent.getInstanceId(), message.memoryId(), message.category(),
                        message.content(), message.importance()) ? "UPDATED" : "NOT_FOUND";
                case DELETE -> repository.remove(agent.getInstanceId(), message.memoryId()) ? "DELETED" : "NOT_FOUND";
                case CLEAR -> "CLEARED_" + repository.clear(agent.getInstanceId());
            };
        }
        catch (Exception exception)
        {
            // An exception from the repository becomes FAILED, and the list is still sent below so
            // the client view follows the stored state.
            status = "FAILED";
        }
        // The refreshed list is searched with an empty query rather than the query the client used
        // before.
        sendMemories(player, agent, "", status);
    }

    private static void handleMemoryResponse(MemoryResponse message,
                                             java.util.function.Supplier<NetworkEvent.Context> contextSupplier)
    {
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> ClientMemoryStore.accept(message.agentId(), message.entries(),
                        message.statusCode()));
    }

    /**
     * No reply is sent when the sender, the agent or its ownership is missing.
     */
    private static void handleReminderRequest(ReminderRequest message,
                                              java.util.function.Supplier<NetworkEvent.Context> contextSupplier)
    {
        ServerPlayer player = contextSupplier.get().getSender();
        AgentEntity agent = ownedAgent(player, message.agentId());
        if (player != null && agent != null)
        {
            sendReminders(player, agent, "LOADED");
        }
    }

    private static void handleReminderMutation(ReminderMutation message,
                                               java.util.function.Supplier<NetworkEvent.Context> contextSupplier)
    {
        ServerPlayer player = contextSupplier.get().getSender();
        AgentEntity agent = ownedAgent(player, message.agentId());
        if (player == null || agent == null)
        {
            return;
        }
        // Reminders are looked up by the player's m_20148_() value, not by agent; the owned agent
        // only gates the request and labels the reply.
        UUID owner = player.m_20148_();
        // DELETE answers NOT_FOUND when remove returns false, and CLEAR reports the value returned
        // by clear after CLEARED_, as the memory handler does.
        String status = switch (message.action()) {
            case DELETE -> ReminderManager.remove(owner, message.reminderId()) ? "DELETED" : "NOT_FOUND";
            case CLEAR -> "CLEARED_" + ReminderManager.clear(owner);
        };
        sendReminders(player, agent, status);
    }

    private static void handleReminderResponse(ReminderResponse message,
                                               java.util.function.Supplier<NetworkEvent.Context> contextSupplier)
    {
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> ClientReminderStore.accept(message.agentId(), message.entries(),
                        message.statusCode()));
    }

    private static void handleSkillRequest(SkillRequest message,
                                           java.util.function.Supplier<NetworkEvent.Context> contextSupplier)
    {
        ServerPlayer player = contextSupplier.get().getSender();
        AgentEntity agent = ownedAgent(player, message.agentId());
        if (player != null && agent != null)
        {
            sendSkills(player, agent, "LOADED");
        }
    }

    /**
     * A skill id for which SkillRegistry.isEnabled returns false is refused with UNKNOWN_SKILL and
     * the agent is left unchanged; otherwise the agent's flag is set or cleared and the full list
     * comes back with UPDATED.
     */
    private static void handleSkillToggle(SkillToggle message,
                                          java.util.function.Supplier<NetworkEvent.Context> contextSupplier)
    {
        ServerPlayer player = contextSupplier.get().getSender();
        AgentEntity agent = ownedAgent(player, message.agentId());
        if (player == null || agent == null)
        {
            return;
        }
        if (!SkillRegistry.getInstance().isEnabled(message.skillId()))
        {
            sendSkills(player, agent, "UNKNOWN_SKILL");
            return;
        }
        if (message.enabled())
        {
            agent.enableSkill(message.skillId());
        }
        else
        {
            agent.disableSkill(message.skillId());
        }
        sendSkills(player, agent, "UPDATED");
    }

    private static void handleSkillResponse(SkillResponse message,
                                            java.util.function.Supplier<NetworkEvent.Context> contextSupplier)
    {
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> ClientSkillStore.accept(message.agentId(), message.entries(),
                        message.statusCode()));
    }

    /**
     * No reply is sent in any branch. PLAY is ignored when DanceProjectManager.load returns an
     * empty Optional, so an unknown project id never reaches startDance.
     */
    private static void handleDanceControl(DanceControl message,
                                           java.util.function.Supplier<NetworkEvent.Context> contextSupplier)
    {
        ServerPlayer player = contextSupplier.get().getSender();
        AgentEntity agent = ownedAgent(player, message.agentId());
        if (player == null || agent == null)
        {
            return;
        }
        switch (message.action())
        {
            case STOP -> agent.stopDance();
            case PLAY ->
            {
                if (DanceProjectManager.load(message.projectId()).isEmpty())
                {
                    return;
                }
                agent.startDance(message.projectId(), message.loop(), message.speed(), message.camera());
            }
            case UPDATE ->
            {
                // Settings can only change while a dance is playing
                if (agent.getDanceProject().isBlank())
                {
                    return;
                }
                // Loop, speed and camera are applied together; speed was already clamped by the
                // DanceControl constructor when the packet was decoded.
                agent.setDanceLoop(message.loop());
                agent.setDanceSpeed(message.speed());
                agent.setDanceCamera(message.camera());
            }
        }
    }

    /**
     * REFRESH sends the current status with code LOADED and a count of 0. CANCEL and UNDO act on
     * the sender's job, save the manager state, then report the StartResult code and block count;
     * any action other than REFRESH or CANCEL takes the undo path.
     */
    private static void handleBuildRequest(BuildRequest message,
                                           java.util.function.Supplier<NetworkEvent.Context> contextSupplier)
    {
        ServerPlayer player = contextSupplier.get().getSender();
        if (player == null)
        {
            return;
        }
        BuildManager manager = BuildManager.get();
        if (message.action() == BuildAction.REFRESH)
        {
            sendBuildStatus(player, "LOADED", 0);
            return;
        }
        BuildManager.StartResult result = message.action() == BuildAction.CANCEL
                ? manager.cancel(player.m_20148_())
                : manager.undo(player.m_20194_(), player.m_20148_());
        // The manager is saved before the reply goes out, so the stored state already holds the
        // change when the client is told.
        manager.save(player.m_20194_());
        sendBuildStatus(player, result.code(), result.blockCount());
    }

    private static void handleBuildStatusResponse(BuildStatusResponse message,
                                                  java.util.function.Supplier<NetworkEvent.Context> contextSupplier)
    {
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> ClientBuildStore.accept(message.status(), message.statusCode(), message.resultCount()));
    }

    /**
     * The status is read after the handler's action, so a reply to CANCEL or UNDO already shows
     * the new state next to the result code.
     */
    private static void sendBuildStatus(ServerPlayer player, String statusCode, int resultCount)
    {
        BuildStatus status = BuildManager.get().status(player.m_20148_());
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new BuildStatusResponse(status, statusCode, resultCount));
    }

    /**
     * Returns null when the sender or id is null, when AgentManager finds no agent, or when the
     * agent is not owned by the player; callers treat null as a reason to stop without replying.
     */
    private static AgentEntity ownedAgent(ServerPlayer player, UUID agentId)
    {
        if (player == null || agentId == null)
        {
            return null;
        }
        return AgentManager.find(player.m_20194_(), agentId)
                .filter(agent -> agent.isOwnedBy(player))
                .orElse(null);
    }

    /**
     * Search results are capped at 128 here, the same bound the MemoryResponse constructor applies
     * and its decoder checks.
     */
    private static void sendMemories(ServerPlayer player, AgentEntity agent, String query,
                                     String status)
    {
        List<MemoryEntry> entries = MemoryRepository.get(
                        player.m_20194_(), player.m_20148_())
                .search(agent.getInstanceId(), query).stream()
                .limit(128L)
                .toList();
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new MemoryResponse(agent.getInstanceId(), entries, status));
    }

    /**
     * Each reminder view is copied into a client store entry with its remaining time, and the list
     * is capped at 64, the same bound used by ReminderResponse and its decoder.
     */
    private static void sendReminders(ServerPlayer player, AgentEntity agent, String status)
    {
        List<ClientReminderStore.Entry> entries = ReminderManager.list(player.m_20148_()).stream()
                .map(view -> new ClientReminderStore.Entry(
                        view.id(), view.text(), view.remainingMillis()))
                .limit(64L)
                .toList();
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new ReminderResponse(agent.getInstanceId(), entries, status));
    }

    /**
     * Builds one entry per registered skill with the agent's flag and the global flag. An entry
     * that throws while being built is dropped, so one bad skill does not sink the whole reply,
     * and the rest are sorted by id for a stable order; SkillResponse then caps the list at 256.
     */
    private static void sendSkills(ServerPlayer player, AgentEntity agent, String status)
    {
        List<ClientSkillStore.Entry> entries = SkillRegistry.getInstance().all().stream()
                .map(skill -> {
                    try
                    {
                        return new ClientSkillStore.Entry(skill.id(), skill.displayName(),
                                agent.isSkillEnabled(skill.id()),
                                SkillRegistry.getInstance().isGloballyEnabled(skill.id()));
                    }
                    catch (Throwable ignored)
                    {
                        return null;
                    }
                })
                .filter(Objects::nonNull)
                .sorted(Comparator.comparing(ClientSkillStore.Entry::id))
                .toList();
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new SkillResponse(agent.getInstanceId(), entries, status));
    }

    /**
     * Null becomes empty; otherwise surrounding whitespace is stripped before the text is cut to
     * maximum characters. For example, "  hello world  " with maximum 5 becomes "hello", while a
     * text shorter than maximum comes back stripped but whole.
     */
    private static String limited(String value, int maximum)
    {
        String text = value == null ? "" : value.strip();
        return text.substring(0, Math.min(text.length(), maximum));
    }

    /**
     * Looks for a local portrait file by persona id first and falls back to
     * PersonaManager.portraitPath. Any missing path, oversized file or exception gives an empty
     * array instead of failing the reply.
     */
    private static byte[] portraitBytes(Persona persona)
    {
        try
        {
            Path path = LocalResourceManager.portrait(persona.id())
                    .or(() -> PersonaManager.portraitPath(persona))
                    .orElse(null);
            // The size is checked before reading, so an oversized file is never loaded, and the
            // length is checked again after reading because the file can change between the two
            // calls.
            if (path == null || Files.size(path) > MAX_PORTRAIT_BYTES)
            {
                return new byte[0];
            }
            byte[] bytes = Files.readAllBytes(path);
            return bytes.length <= MAX_PORTRAIT_BYTES ? bytes : new byte[0];
        }
        catch (Exception ignored)
        {
            return new byte[0];
        }
    }

    /**
     * States carried by AgentDialogueState; within this class only FAILED is sent.
     */
    public enum DialogueState { ACCEPTED, RUNNING, COMPLETED, FAILED, CANCELLED }

    /**
     * Decode reads the two ids in the order encode writes them, request id first; swapping them
     * would mix up the request id and the agent id.
     */
    public record AgentMessageRequest(UUID requestId, UUID agentId, String text)
    {
        private static void encode(AgentMessageRequest value, FriendlyByteBuf buffer)
        {
            buffer.m_130077_(value.requestId)
                    .m_130077_(value.agentId)
                    .m_130072_(value.text, MAX_MESSAGE);
        }

        private static AgentMessageRequest decode(FriendlyByteBuf buffer)
        {
            return new AgentMessageRequest(buffer.m_130259_(), buffer.m_130259_(),
                    buffer.m_130136_(MAX_MESSAGE));
        }
    }

    public record AgentCancelRequest(UUID agentId)
    {
        private static void encode(AgentCancelRequest value, FriendlyByteBuf buffer)
        {
            buffer.m_130077_(value.agentId);
        }

        private static AgentCancelRequest decode(FriendlyByteBuf buffer)
        {
            return new AgentCancelRequest(buffer.m_130259_());
        }
    }

    public record AgentHistoryRequest(UUID agentId)
    {
        private static void encode(AgentHistoryRequest value, FriendlyByteBuf buffer)
        {
            buffer.m_130077_(value.agentId);
        }

        private static AgentHistoryRequest decode(FriendlyByteBuf buffer)
        {
            return new AgentHistoryRequest(buffer.m_130259_());
        }
    }

    /**
     * The request id lets the client match each state to the message that started it; the text is
     * bounded by MAX_MESSAGE on both sides.
     */
    public record AgentDialogueState(UUID requestId, UUID agentId, DialogueState state, String text)
    {
        private static void encode(AgentDialogueState value, FriendlyByteBuf buffer)
        {
            buffer.m_130077_(value.requestId)
                    .m_130077_(value.agentId)
                    .m_130068_(value.state)
                    .m_130072_(value.text, MAX_MESSAGE);
        }

        private static AgentDialogueState decode(FriendlyByteBuf buffer)
        {
            return new AgentDialogueState(buffer.m_130259_(), buffer.m_130259_(),
                    buffer.m_130066_(DialogueState.class), buffer.m_130136_(MAX_MESSAGE));
        }
    }

    public record AgentHistoryResponse(UUID agentId, List<DialogueHistoryEntry> entries)
    {
        private static void encode(AgentHistoryResponse value, FriendlyByteBuf buffer)
        {
            buffer.m_130077_(value.agentId);
            // Only the most recent entries are sent
            int count = Math.min(20, value.entries.size());
            buffer.m_130130_(count);
            // The loop starts at size minus count, so with 25 entries count is 20 and indices 5
            // through 24 go out in their original order; with 3 entries all three are written.
            for (int i = value.entries.size() - count; i < value.entries.size(); i++)
            {
                DialogueHistoryEntry entry = value.entries.get(i);
                // Role is bounded at 16 characters and content at MAX_MESSAGE, and decode reads
                // them with the same bounds in the same order.
                buffer.m_130072_(entry.role(), 16).m_130072_(entry.content(), MAX_MESSAGE);
            }
        }

        private static AgentHistoryResponse decode(FriendlyByteBuf buffer)
        {
            UUID agentId = buffer.m_130259_();
            // The count is capped at 20 again on read before the list is sized, and the result is
            // wrapped by List.copyOf so receivers get an unmodifiable list.
            int count = Math.min(20, buffer.m_130242_());
            List<DialogueHistoryEntry> entries = new ArrayList<>(count);
            for (int i = 0; i < count; i++)
            {
                entries.add(new DialogueHistoryEntry(buffer.m_130136_(16), buffer.m_130136_(MAX_MESSAGE)));
            }
            return new AgentHistoryResponse(agentId, List.copyOf(entries));
        }
    }

    public record PersonaRequest(UUID agentId)
    {
        private static void encode(PersonaRequest value, FriendlyByteBuf buffer)
        {
            buffer.m_130077_(value.agentId);
        }

        private static PersonaRequest decode(FriendlyByteBuf buffer)
        {
            return new PersonaRequest(buffer.m_130259_());
        }
    }

    /**
     * The persona goes through writePersona, so a null persona travels as the default persona.
     */
    public record PersonaSaveRequest(UUID agentId, Persona persona)
    {
        private static void encode(PersonaSaveRequest value, FriendlyByteBuf buffer)
        {
            buffer.m_130077_(value.agentId);
            CustomSoulNetwork.writePersona(buffer, value.persona);
        }

        private static PersonaSaveRequest decode(FriendlyByteBuf buffer)
        {
            return new PersonaSaveRequest(buffer.m_130259_(), CustomSoulNetwork.readPersona(buffer));
        }
    }

    public record PersonaResponse(UUID agentId, Persona persona, byte[] portraitData,
                                  boolean success, String statusCode)
    {
        /**
         * The array is copied on the way in and again by the accessor, so neither the sender nor a
         * reader can change the stored bytes. Null becomes empty, and an array above
         * MAX_PORTRAIT_BYTES, for example 1_048_577 bytes, is replaced by an empty one.
         */
        public PersonaResponse
        {
            portraitData = portraitData == null ? new byte[0] : portraitData.clone();
            if (portraitData.length > MAX_PORTRAIT_BYTES)
            {
                portraitData = new byte[0];
            }
        }

        public byte[] portraitData()
        {
            return portraitData.clone();
        }

        /**
         * Field order is id, persona, portrait bytes, success flag, status; decode reads them in
         * the same order. The status is stripped and trimmed to 32 characters before writing.
         */
        private static void encode(PersonaResponse value, FriendlyByteBuf buffer)
        {
            buffer.m_130077_(value.agentId);
            CustomSoulNetwork.writePersona(buffer, value.persona);
            buffer.m_130087_(value.portraitData);
            buffer.writeBoolean(value.success);
            buffer.m_130072_(CustomSoulNetwork.limited(value.statusCode, 32), 32);
        }

        private static PersonaResponse decode(FriendlyByteBuf buffer)
        {
            // Decode passes MAX_PORTRAIT_BYTES with the portrait read and then runs the compact
            // constructor, so the same size cap holds on the receiving side.
            return new PersonaResponse(buffer.m_130259_(), CustomSoulNetwork.readPersona(buffer),
                    buffer.m_130101_(MAX_PORTRAIT_BYTES), buffer.readBoolean(), buffer.m_130136_(32));
        }
    }

    /**
     * The five strings go out as id, display name, system prompt, voice id and portrait, each with
     * its own bound, and readPersona passes them to the Persona constructor in exactly that order.
     */
    private static void writePersona(FriendlyByteBuf buffer, Persona persona)
    {
        Persona value = persona == null ? Persona.defaultPersona() : persona;
        buffer.m_130072_(value.id(), MAX_PERSONA_ID)
                .m_130072_(value.displayName(), MAX_PERSONA_NAME)
                .m_130072_(value.systemPrompt(), MAX_PERSONA_PROMPT)
                .m_130072_(value.ttsVoiceId(), MAX_PERSONA_VOICE)
                .m_130072_(value.portrait(), MAX_PERSONA_PORTRAIT);
    }

    private static Persona readPersona(FriendlyByteBuf buffer)
    {
        return new Persona(buffer.m_130136_(MAX_PERSONA_ID),
                buffer.m_130136_(MAX_PERSONA_NAME),
                buffer.m_130136_(MAX_PERSONA_PROMPT),
                buffer.m_130136_(MAX_PERSONA_VOICE),
                buffer.m_130136_(MAX_PERSONA_PORTRAIT));
    }

    /**
     * Encode trims the query to 128 as well, so a record built without requestMemories still fits
     * the 128 bound used on read.
     */
    public record MemoryRequest(UUID agentId, String query)
    {
        private static void encode(MemoryRequest value, FriendlyByteBuf buffer)
        {
            buffer.m_130077_(value.agentId)
                    .m_130072_(CustomSoulNetwork.limited(value.query, 128), 128);
        }

        private static MemoryRequest decode(FriendlyByteBuf buffer)
        {
            return new MemoryRequest(buffer.m_130259_(), buffer.m_130136_(128));
        }
    }

    /**
     * handleMemoryMutation switches over these values without a default branch, so a new constant
     * needs a matching case there before the code compiles.
     */
    public enum MemoryAction { ADD, UPDATE, DELETE, CLEAR }

    public record MemoryMutation(MemoryAction action, UUID agentId, UUID memoryId,
                                 MemoryCategory category, int importance, String content)
    {
        /**
         * This runs both when the client builds the record and when decode rebuilds it, so the
         * server handler never sees a null action, memory id or category. A missing action becomes
         * ADD, a missing memoryId becomes new UUID(0L, 0L), importance is clamped into the
         * MemoryMeta range, and content is stripped and cut to 300 characters.
         */
        public MemoryMutation
        {
            action = action == null ? MemoryAction.ADD : action;
            memoryId = memoryId == null ? new UUID(0L, 0L) : memoryId;
            category = category == null ? MemoryCategory.FACT : category;
            importance = Math.max(MemoryMeta.MIN_IMPORTANCE, Math.min(MemoryMeta.MAX_IMPORTANCE, importance));
            content = CustomSoulNetwork.limited(content, 300);
        }

        /**
         * Field order is action, agent id, memory id, category, importance, content; decode must
         * read them in this order.
         */
        private static void encode(MemoryMutation value, FriendlyByteBuf buffer)
        {
            buffer.m_130068_(value.action)
                    .m_130077_(value.agentId)
                    .m_130077_(value.memoryId)
                    .m_130068_(value.category)
                    .m_130130_(value.importance)
                    .m_130072_(value.content, 300);
        }

        private static MemoryMutation decode(FriendlyByteBuf buffer)
        {
            return new MemoryMutation(buffer.m_130066_(MemoryAction.class), buffer.m_130259_(),
                    buffer.m_130259_(), buffer.m_130066_(MemoryCategory.class),
                    buffer.m_130242_(), buffer.m_130136_(300));
        }
    }

    public record MemoryResponse(UUID agentId, List<MemoryEntry> entries, String statusCode)
    {
        /**
         * The list is capped at 128 and copied into an unmodifiable list, with null becoming
         * empty; the status is trimmed to 32 characters, the bound used when encoding it.
         */
        public MemoryResponse
        {
            entries = entries == null ? List.of() : List.copyOf(entries.stream()
                    .limit(128L).toList());
            statusCode = CustomSoulNetwork.limited(statusCode, 32);
        }

        /**
         * Each entry writes nine fields: three ids, category, content bounded at 300, importance,
         * the createdAt and lastAccessAt longs, and the hit count; decode passes them to
         * MemoryEntry in exactly this order.
         */
        private static void encode(MemoryResponse value, FriendlyByteBuf buffer)
        {
            buffer.m_130077_(value.agentId).m_130130_(value.entries.size());
            for (MemoryEntry entry : value.entries)
            {
                buffer.m_130077_(entry.id())
                        .m_130077_(entry.ownerUuid())
                        .m_130077_(entry.agentId())
                        .m_130068_(entry.category())
                        .m_130072_(entry.content(), 300)
                        .m_130130_(entry.importance());
                buffer.writeLong(entry.createdAt());
                buffer.writeLong(entry.lastAccessAt());
                buffer.m_130130_(entry.hitCount());
            }
            buffer.m_130072_(value.statusCode, 32);
        }

        private static MemoryResponse decode(FriendlyByteBuf buffer)
        {
            UUID agentId = buffer.m_130259_();
            // checkedCount rejects a negative count or one above 128 with an exception before the
            // list is sized, so a corrupt count cannot ask for a huge allocation.
            int count = CustomSoulNetwork.checkedCount(buffer.m_130242_(), 128, "memory");
            List<MemoryEntry> entries = new ArrayList<>(count);
            for (int index = 0; index < count; index++)
            {
                entries.add(new MemoryEntry(buffer.m_130259_(), buffer.m_130259_(),
                        buffer.m_130259_(), buffer.m_130066_(MemoryCategory.class),
                        buffer.m_130136_(300), buffer.m_130242_(),
                        buffer.readLong(), buffer.readLong(), buffer.m_130242_()));
            }
            return new MemoryResponse(agentId, entries, buffer.m_130136_(32));
        }
    }

    public record ReminderRequest(UUID agentId)
    {
        private static void encode(ReminderRequest value, FriendlyByteBuf buffer)
        {
            buffer.m_130077_(value.agentId);
        }
        private static ReminderRequest decode(FriendlyByteBuf buffer)
        {
            return new ReminderRequest(buffer.m_130259_());
        }
    }

    /**
     * handleReminderMutation switches over these values without a default branch, so adding one
     * requires a matching case there.
     */
    public enum ReminderAction { DELETE, CLEAR }

    public record ReminderMutation(ReminderAction action, UUID agentId, UUID reminderId)
    {
        /**
         * A missing action becomes DELETE and a missing reminderId becomes new UUID(0L, 0L), so
         * encode always has values to write.
         */
        public ReminderMutation
        {
            action = action == null ? ReminderAction.DELETE : action;
            reminderId = reminderId == null ? new UUID(0L, 0L) : reminderId;
        }

        private static void encode(ReminderMutation value, FriendlyByteBuf buffer)
        {
            buffer.m_130068_(value.action)
                    .m_130077_(value.agentId)
                    .m_130077_(value.reminderId);
        }

        private static ReminderMutation decode(FriendlyByteBuf buffer)
        {
            return new ReminderMutation(buffer.m_130066_(ReminderAction.class),
                    buffer.m_130259_(), buffer.m_130259_());
        }
    }

    public record ReminderResponse(UUID agentId, List<ClientReminderStore.Entry> entries,
                                   String statusCode)
    {
        /**
         * The list is capped at 64 and made unmodifiable, with null becoming empty, and the status
         * is trimmed to 32 characters.
         */
        public ReminderResponse
        {
            entries = entries == null ? List.of() : List.copyOf(entries.stream()
                    .limit(64L).toList());
            statusCode = CustomSoulNetwork.limited(statusCode, 32);
        }

        private static void encode(ReminderResponse value, FriendlyByteBuf buffer)
        {
            // Each entry is its id, its text bounded at 240 and remainingMillis as a long, and the
            // status comes after all entries.
            buffer.m_130077_(value.agentId).m_130130_(value.entries.size());
            for (ClientReminderStore.Entry entry : value.entries)
            {
                buffer.m_130077_(entry.id()).m_130072_(entry.text(), 240);
                buffer.writeLong(entry.remainingMillis());
            }
            buffer.m_130072_(value.statusCode, 32);
        }

        private static ReminderResponse decode(FriendlyByteBuf buffer)
        {
            UUID agentId = buffer.m_130259_();
            // A count below 0 or above 64 throws before any entry is read.
            int count = CustomSoulNetwork.checkedCount(buffer.m_130242_(), 64, "reminder");
            List<ClientReminderStore.Entry> entries = new ArrayList<>(count);
            for (int index = 0; index < count; index++)
            {
                entries.add(new ClientReminderStore.Entry(buffer.m_130259_(),
                        buffer.m_130136_(240), buffer.readLong()));
            }
            return new ReminderResponse(agentId, entries, buffer.m_130136_(32));
        }
    }

    public record SkillRequest(UUID agentId)
    {
        private static void encode(SkillRequest value, FriendlyByteBuf buffer)
        {
            buffer.m_130077_(value.agentId);
        }
        private static SkillRequest decode(FriendlyByteBuf buffer)
        {
            return new SkillRequest(buffer.m_130259_());
        }
    }

    /**
     * handleDanceControl has no default branch, so a new constant would be ignored there until a
     * case is added.
     */
    public enum DanceAction { PLAY, STOP, UPDATE }

    public record DanceControl(UUID agentId, DanceAction action, String projectId,
                               boolean loop, float speed, boolean camera)
    {
        /**
         * The same trimming and speed clamp as controlDance are applied here, so a packet decoded
         * on the server is normalized even when it was built without that helper.
         */
        public DanceControl
        {
            projectId = CustomSoulNetwork.limited(projectId == null ? "" : projectId, MAX_DANCE_PROJECT);
            speed = DanceProject.clampSpeed(speed);
        }

        /**
         * Field order is agent id, action, project id, loop, speed, camera; decode reads them back
         * in this order.
         */
        private static void encode(DanceControl value, FriendlyByteBuf buffer)
        {
            buffer.m_130077_(value.agentId);
            buffer.m_130068_(value.action);
            buffer.m_130072_(value.projectId, MAX_DANCE_PROJECT);
            buffer.writeBoolean(value.loop);
            buffer.writeFloat(value.speed);
            buffer.writeBoolean(value.camera);
        }

        private static DanceControl decode(FriendlyByteBuf buffer)
        {
            return new DanceControl(buffer.m_130259_(), buffer.m_130066_(DanceAction.class),
                    buffer.m_130136_(MAX_DANCE_PROJECT), buffer.readBoolean(),
                    buffer.readFloat(), buffer.readBoolean());
        }
    }

    public record SkillToggle(UUID agentId, String skillId, boolean enabled)
    {
        /**
         * The skill id is stripped and trimmed to 128 characters, matching the bound used by
         * encode and decode.
         */
        public SkillToggle
        {
            skillId = CustomSoulNetwork.limited(skillId, 128);
        }

        private static void encode(SkillToggle value, FriendlyByteBuf buffer)
        {
            buffer.m_130077_(value.agentId)
                    .m_130072_(value.skillId, 128)
                    .writeBoolean(value.enabled);
        }

        private static SkillToggle decode(FriendlyByteBuf buffer)
        {
            return new SkillToggle(buffer.m_130259_(), buffer.m_130136_(128),
                    buffer.readBoolean());
        }
    }

    public record SkillResponse(UUID agentId, List<ClientSkillStore.Entry> entries,
                                String statusCode)
    {
        public SkillResponse
        {
            // The list is capped at 256 and made unmodifiable, with null becoming empty; decode
            // rejects any count above 256.
            entries = entries == null ? List.of() : List.copyOf(entries.stream().limit(256).toList());
            statusCode = CustomSoulNetwork.limited(statusCode, 32);
        }

        private static void encode(SkillResponse value, FriendlyByteBuf buffer)
        {
            buffer.m_130077_(value.agentId).m_130130_(value.entries.size());
            for (ClientSkillStore.Entry entry : value.entries)
            {
                // Id and display name are trimmed to 128 again while writing, so entries built
                // elsewhere still fit the 128 bounds decode uses.
                buffer.m_130072_(CustomSoulNetwork.limited(entry.id(), 128), 128)
                        .m_130072_(CustomSoulNetwork.limited(entry.displayName(), 128), 128)
                        .writeBoolean(entry.enabled())
                        .writeBoolean(entry.globallyEnabled());
            }
            buffer.m_130072_(value.statusCode, 32);
        }

        private static SkillResponse decode(FriendlyByteBuf buffer)
        {
            UUID agentId = buffer.m_130259_();
            // A count below 0 or above 256 throws before the list is allocated.
            int count = CustomSoulNetwork.checkedCount(buffer.m_130242_(), 256, "skill");
            List<ClientSkillStore.Entry> entries = new ArrayList<>(count);
            for (int index = 0; index < count; index++)
            {
                entries.add(new ClientSkillStore.Entry(buffer.m_130136_(128),
                        buffer.m_130136_(128), buffer.readBoolean(), buffer.readBoolean()));
            }
            return new SkillResponse(agentId, entries, buffer.m_130136_(32));
        }
    }

    /**
     * handleBuildRequest treats every action other than REFRESH and CANCEL as UNDO.
     */
    public enum BuildAction { REFRESH, CANCEL, UNDO }

    public record BuildRequest(BuildAction action)
    {
        public BuildRequest
        {
            // A null action falls back to REFRESH, the action that changes nothing on the server.
            action = action == null ? BuildAction.REFRESH : action;
        }

        private static void encode(BuildRequest value, FriendlyByteBuf buffer)
        {
            buffer.m_130068_(value.action);
        }

        private static BuildRequest decode(FriendlyByteBuf buffer)
        {
            return new BuildRequest(buffer.m_130066_(BuildAction.class));
        }
    }

    public record BuildStatusResponse(BuildStatus status, String statusCode, int resultCount)
    {
        /**
         * A null status becomes BuildStatus.idle(0), the status code is trimmed to 32 characters,
         * and a negative resultCount such as -4 becomes 0.
         */
        public BuildStatusResponse
        {
            status = status == null ? BuildStatus.idle(0) : status;
            statusCode = CustomSoulNetwork.limited(statusCode, 32);
            resultCount = Math.max(0, resultCount);
        }

        /**
         * The status is flattened into the active flag, a job name bounded at 64, processed, total
         * and undoable block counts, followed by the status code and result count; decode rebuilds
         * BuildStatus from the first five in this order.
         */
        private static void encode(BuildStatusResponse value, FriendlyByteBuf buffer)
        {
            buffer.writeBoolean(value.status.active());
            buffer.m_130072_(value.status.jobName(), 64);
            buffer.m_130130_(value.status.processed());
            buffer.m_130130_(value.status.total());
            buffer.m_130130_(value.status.undoableBlocks());
            buffer.m_130072_(value.statusCode, 32);
            buffer.m_130130_(value.resultCount);
        }

        private static BuildStatusResponse decode(FriendlyByteBuf buffer)
        {
            BuildStatus status = new BuildStatus(buffer.readBoolean(),
                    buffer.m_130136_(64), buffer.m_130242_(), buffer.m_130242_(),
                    buffer.m_130242_());
            return new BuildStatusResponse(status, buffer.m_130136_(32), buffer.m_130242_());
        }
    }

    /**
     * Shared by the list decoders: returns count unchanged when it lies between 0 and maximum
     * inclusive and throws otherwise, naming the list in the message. With maximum 64, a count of
     * 64 passes and 65 throws.
     */
    private static int checkedCount(int count, int maximum, String name)
    {
        if (count < 0 || count > maximum)
        {
            throw new IllegalArgumentException("Invalid " + name + " count");
        }
        return count;
    }
}
