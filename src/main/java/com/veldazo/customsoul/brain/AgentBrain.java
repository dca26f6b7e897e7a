/*
 * Runs one player-to-agent dialogue turn on the server. The message is trimmed and offered to an
 * event that may veto or rewrite it. It is then either answered locally as a reminder or sent to a
 * dialogue provider with a prompt built from persona, self state, memories, game state and
 * history. Replies that ask for tools loop through process and executeTools, which run skills on
 * the server thread and append their results before asking again, up to a configured round limit.
 * Two static maps keyed by agent instance id hold the current generation token and the in-flight
 * request. cancel clears both maps, and each async step checks the generation, so a newer message
 * or a cancel makes older results drop silently.
 */
package com.veldazo.customsoul.brain;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.veldazo.customsoul.CustomSoulMod;
import com.veldazo.customsoul.agent.AgentManager;
import com.veldazo.customsoul.agent.EntityAgentHandle;
import com.veldazo.customsoul.api.event.AgentMessageReceivedEvent;
import com.veldazo.customsoul.api.skill.Skill;
import com.veldazo.customsoul.api.skill.SkillResult;
import com.veldazo.customsoul.brain.offline.IntentMatcher;
import com.veldazo.customsoul.brain.offline.OfflineContext;
import com.veldazo.customsoul.config.CustomSoulConfig;
import com.veldazo.customsoul.dialogue.ConversationLogStore;
import com.veldazo.customsoul.dialogue.ReminderManager;
import com.veldazo.customsoul.entity.AgentEntity;
import com.veldazo.customsoul.gameplay.affection.AffectionSystem;
import com.veldazo.customsoul.memory.MemoryAutoWriter;
import com.veldazo.customsoul.memory.MemoryEntry;
import com.veldazo.customsoul.memory.MemoryRepository;
import com.veldazo.customsoul.network.CustomSoulNetwork;
import com.veldazo.customsoul.persona.Persona;
import com.veldazo.customsoul.persona.PersonaManager;
import com.veldazo.customsoul.registry.ModTriggers;
import com.veldazo.customsoul.skill.DefaultSkillContext;
import com.veldazo.customsoul.skill.SkillRegistry;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.common.MinecraftForge;

public final class AgentBrain {
    /**
     * Caps are applied after stripping, and longer text is cut rather than rejected: a
     * 5000-character message keeps only its first 4000 characters. The reply cap is passed to
     * DialogueTextSanitizer.
     */
    private static final int MAX_USER_MESSAGE = 4000;
    private static final int MAX_REPLY = 4000;
    /**
     * Latest generation token per agent instance id. A step is only applied while the token it
     * started with is still the mapped one, so any put, remove or clear here invalidates older
     * in-flight work for that agent.
     */
    private static final Map<UUID, UUID> GENERATIONS = new ConcurrentHashMap<>();
    /**
     * In-flight request per agent id, kept so cancel can stop the provider and notify the owner.
     * Entries leave through cancel, or through the completion handler when the stored provider is
     * the same one.
     */
    private static final Map<UUID, ActiveRequest> ACTIVE_REQUESTS = new ConcurrentHashMap<>();

    private AgentBrain() {
    }

    public static void sendUserMessage(AgentEntity agent, ServerPlayer sender, String rawMessage) {
        // Makes a fresh random request id, which tags every state message sent to the client for
        // this turn.
        sendUserMessage(agent, sender, rawMessage, UUID.randomUUID());
    }

    public static void sendUserMessage(AgentEntity agent, ServerPlayer sender, String rawMessage, UUID requestId) {
        // Returns silently, with no state sent, on any null argument, when the first agent check
        // fails, or when the sender does not own the agent.
        if (agent == null || sender == null || requestId == null || !agent.m_6084_() || !agent.isOwnedBy(sender)) {
            return;
        }
        // sanitize maps null to "", so this blank check also covers a null message.
        String message = sanitize(rawMessage, MAX_USER_MESSAGE);
        if (message.isBlank()) {
            return;
        }

        AgentMessageReceivedEvent event = new AgentMessageReceivedEvent(new EntityAgentHandle(agent), sender, message);
        // A listener that cancels the event stops the turn before any state is sent. A listener
        // may also replace the text, so the text is sanitized and checked for blank a second time.
        if (MinecraftForge.EVENT_BUS.post(event)) {
            return;
        }
        message = sanitize(event.getMessage(), MAX_USER_MESSAGE);
        if (message.isBlank()) {
            return;
        }

        // Cancelling first ends any earlier request for this agent, which sends that request's
        // owner CANCELLED, before this request is announced as ACCEPTED.
        cancel(agent.getInstanceId());
        CustomSoulNetwork.sendState(
                sender,
                requestId,
                agent.getInstanceId(),
                CustomSoulNetwork.DialogueState.ACCEPTED,
                message
        );
        ModTriggers.fire(sender, "first_talk");
        // Affection changes from the message's matched intent right away, even if the provider
        // later fails.
        agent.applyAffection(sentimentOf(message), sender);

        Optional<ReminderManager.Scheduled> reminder =
                ReminderManager.trySchedule(sender.m_20194_(), sender.m_20148_(), agent.getInstanceId(), message);
        // A message that ReminderManager schedules is answered locally and never reaches a
        // provider. The turn is still written to history and shown like a provider reply, with
        // COMPLETED sent directly without RUNNING.
        if (reminder.isPresent()) {
            String reply = Component.m_237110_(
                    "message.customsoul.reminder_scheduled",
                    ReminderManager.formatDelay(reminder.get().delayMillis()),
                    reminder.get().content()
            ).getString();
            agent.appendDialogue("user", message);
            agent.appendDialogue("assistant", reply);
            // bubbleSeconds is converted to game ticks at 20 per second, so 5 seconds becomes 100.
            agent.showReply(reply, CustomSoulConfig.get().ui.bubbleSeconds * 20);
            CustomSoulNetwork.sendState(
                    sender,
                    requestId,
                    agent.getInstanceId(),
                    CustomSoulNetwork.DialogueState.COMPLETED,
                    reply
            );
            // With replyOverheadOnly off, the reply also goes to the sender's chat, prefixed with
            // the agent's name in brackets.
            if (!CustomSoulConfig.get().ui.replyOverheadOnly) {
                sender.m_213846_(Component.m_237113_("[" + agent.getInstanceName() + "] " + reply));
            }
            return;
        }

        DialogueProvider provider;
        // Any exception while building the provider is reported as ROUTE_INVALID. Nothing has been
        // put into either map yet, so there is nothing to clean up.
        try {
            provider = DialogueProviderFactory.create();
        } catch (Exception exception) {
            sender.m_213846_(Component.m_237115_("message.customsoul.route_invalid"));
            CustomSoulNetwork.sendState(
                    sender,
                    requestId,
                    agent.getInstanceId(),
                    CustomSoulNetwork.DialogueState.FAILED,
                    "ROUTE_INVALID"
            );
            return;
        }

        // The generation is stored before any async work starts. A later message or a cancel
        // replaces or removes it, which makes process and validate reject this request's remaining
        // steps.
        UUID generation = UUID.randomUUID();
        GENERATIONS.put(agent.getInstanceId(), generation);
        // Start time for the duration passed to DialogueMetrics.completed or failed.
        long startedAt = System.currentTimeMillis();
        DialogueMetrics.started();
        // Recorded so cancel can reach this provider and owner. The completion handler below
        // removes the entry only if it still holds this same provider, so a newer request's entry
        // survives.
        ACTIVE_REQUESTS.put(
                agent.getInstanceId(),
                new ActiveRequest(
                        sender.m_20148_(),
                        requestId,
                        agent.getInstanceId(),
                        sender.m_20194_(),
                        provider,
                        startedAt
                )
        );
        CustomSoulNetwork.sendState(
                sender,
                requestId,
                agent.getInstanceId(),
                CustomSoulNetwork.DialogueState.RUNNING,
                ""
        );

        // The full tool list is narrowed by ToolSelector against the message. Round 0 offers only
        // that selection, and later tool rounds reuse it.
        JsonArray messages = buildMessages(agent, sender, message);
        JsonArray tools = buildTools(agent);
        JsonArray selectedTools = ToolSelector.select(tools, message).tools();
        // Effectively final copy for the lambdas, needed because message was reassigned above.
        String acceptedMessage = message;

        process(provider, messages, selectedTools, agent.getInstanceId(), sender.m_20148_(), generation, sender.m_20194_(), 0)
                .whenComplete((response, error) -> {
                    // This callback may run on any thread, so only the concurrent map is touched
                    // here. Entity, player and network work is handed to the server thread through
                    // execute.
                    ACTIVE_REQUESTS.computeIfPresent(
                            agent.getInstanceId(),
                            (id, active) -> active.provider == provider ? null : active
                    );
                    sender.m_20194_().execute(() -> {
                        // The check is repeated on the server thread. The result is dropped
                        // without notice if the generation changed, the agent is gone or no longer
                        // owned, or the owner is offline.
                        Optional<AgentEntity> current =
                                validate(sender.m_20194_(), agent.getInstanceId(), sender.m_20148_(), generation);
                        // The owner is looked up again by UUID instead of reusing sender, so the
                        // message reaches the player object currently online.
                        ServerPlayer currentOwner = sender.m_20194_().m_6846_().m_11259_(sender.m_20148_());
                        if (current.isEmpty() || currentOwner == null) {
                            return;
                        }
                        if (error != null) {
                            DialogueMetrics.failed(System.currentTimeMillis() - startedAt);
                            String errorCode = DialogueRequestException.summary(error);
                            FailureKind kind = FailureKind.fromError(error);
                            CustomSoulMod.LOGGER.warn("Agent dialogue request failed: {} ({})", errorCode, kind);
                            // For terminal kinds, the key is the prefix plus the kind name
                            // lowercased with Locale.ROOT, so it does not depend on the server
                            // locale. Other failures show the summarised error code.
                            Component failureMessage = kind.terminal()
                                    ? Component.m_237115_(
                                    "message.customsoul.dialogue_failed_"
                                            + kind.name().toLowerCase(Locale.ROOT))
                                    : Component.m_237110_(
                                    "message.customsoul.request_failed_detail", errorCode);
                            currentOwner.m_213846_(failureMessage);
                            CustomSoulNetwork.sendState(
                                    currentOwner,
                                    requestId,
                                    agent.getInstanceId(),
                                    CustomSoulNetwork.DialogueState.FAILED,
                                    errorCode
                            );
                            return;
                        }
                        // A blank sanitized reply is replaced by a localized fallback, so the
                        // player always receives some text.
                        String reply = DialogueTextSanitizer.sanitize(response.content(), MAX_REPLY);
                        if (reply.isBlank()) {
                            reply = Component.m_237115_("message.customsoul.reply_unavailable").getString();
                        }
                        // Both turns enter history only after a successful reply, so failed or
                        // cancelled turns leave no history.
                        current.get().appendDialogue("user", acceptedMessage);
                        current.get().appendDialogue("assistant", reply);
                        MemoryAutoWriter.maybeRemember(currentOwner, current.get(), acceptedMessage, reply);
                        current.get().showReply(reply, CustomSoulConfig.get().ui.bubbleSeconds * 20);
                        DialogueMetrics.completed(System.currentTimeMillis() - startedAt);
                        ConversationLogStore.record(
                                sender.m_20194_(), currentOwner.m_20148_(), current.get().getInstanceId(),
                                acceptedMessage, reply);
                        CustomSoulNetwork.sendState(
                                currentOwner,
                                requestId,
                                current.get().getInstanceId(),
                                CustomSoulNetwork.DialogueState.COMPLETED,
                                reply
                        );
                        if (!CustomSoulConfig.get().ui.replyOverheadOnly) {
                            currentOwner.m_213846_(Component.m_237113_(
                                    "[" + current.get().getInstanceName() + "] " + reply
                            ));
                        }
                    });
                });
    }

    /**
     * Removing the generation first makes any still-running step for this agent fail its isCurrent
     * check. If a request is active, its provider is cancelled, metrics count it, and the owner,
     * if online, receives CANCELLED for that request id. For an agent with nothing in flight, only
     * the generation is cleared.
     */
    public static void cancel(UUID agentId) {
        GENERATIONS.remove(agentId);
        ActiveRequest active = ACTIVE_REQUESTS.remove(agentId);
        if (active != null) {
            active.provider.cancel();
            DialogueMetrics.cancelled();
            ServerPlayer owner = active.server.m_6846_().m_11259_(active.ownerId);
            if (owner != null) {
                CustomSoulNetwork.sendState(
                        owner,
                        active.requestId,
                        active.agentId,
                        CustomSoulNetwork.DialogueState.CANCELLED,
                        ""
                );
            }
        }
    }

    public static void cancelAll() {
        // The key set is copied first because cancel removes entries during the loop. Afterwards,
        // generations of agents without an active request are cleared too.
        for (UUID agentId : List.copyOf(ACTIVE_REQUESTS.keySet())) {
            cancel(agentId);
        }
        GENERATIONS.clear();
    }

    public static void cancelOwnedBy(UUID ownerId) {
        // ConcurrentHashMap iterators tolerate the removals that cancel makes while this loop
        // runs.
        for (Map.Entry<UUID, ActiveRequest> entry : ACTIVE_REQUESTS.entrySet()) {
            if (entry.getValue().ownerId.equals(ownerId)) {
                cancel(entry.getKey());
            }
        }
    }

    /**
     * Performs one provider round and recurses. It fails at once if the generation is stale,
     * otherwise it sends ContextTrimmer's result for the accumulated array. messages is shared
     * across rounds and appended to, so later rounds see earlier tool calls and results.
     */
    private static CompletableFuture<DialogueResponse> process(
            DialogueProvider provider,
            JsonArray messages,
            JsonArray tools,
            UUID agentId,
            UUID ownerId,
            UUID generation,
            MinecraftServer server,
            int round) {
        if (!isCurrent(agentId, generation)) {
            return CompletableFuture.failedFuture(new IllegalStateException("Request cancelled"));
        }
        JsonArray requestMessages = ContextTrimmer.trim(messages).messages();
        return provider.complete(requestMessages, tools)
                .thenCompose(response -> {
                    // If any call is invalid, the round is retried with a system note and an empty
                    // tool list, which leaves only a text answer possible. Once round reaches
                    // maxToolRounds, a fixed localized text is returned instead: with a limit of
                    // 3, rounds 0, 1 and 2 may retry and round 3 gives up.
                    boolean invalidToolCall = response.toolCalls().stream().anyMatch(call -> !call.valid());
                    if (invalidToolCall) {
                        if (round >= CustomSoulConfig.get().dialogue.maxToolRounds) {
                            return CompletableFuture.completedFuture(new DialogueResponse(
                                    Component.m_237115_("message.customsoul.reply_tool_retry_exhausted").getString(),
                                    List.of(),
                                    new JsonObject()
                            ));
                        }
                        messages.add(message(
                                "system",
                                "The previous tool call was invalid. Reply normally without tool calls, JSON, or protocol fields."
                        ));
                        return process(provider, messages, new JsonArray(), agentId, ownerId, generation, server, round + 1);
                    }
                    if (response.toolCalls().isEmpty()) {
                        return CompletableFuture.completedFuture(response);
                    }
                    // Valid tool calls at or past the limit are not run; the turn ends with the
                    // tool-limit text.
                    if (round >= CustomSoulConfig.get().dialogue.maxToolRounds) {
                        return CompletableFuture.completedFuture(new DialogueResponse(
                                Component.m_237115_("message.customsoul.reply_tool_limit").getString(),
                                List.of(),
                                new JsonObject()
                        ));
                    }
                    // The assistant turn that made the calls is appended before the tool messages
                    // that answer it, so each result follows the call id it refers to.
                    messages.add(normalizeAssistantMessage(response));
                    return executeTools(server, agentId, ownerId, generation, response.toolCalls())
                            .thenCompose(toolMessages -> {
                                toolMessages.forEach(messages::add);
                                return process(provider, messages, tools, agentId, ownerId, generation, server, round + 1);
                            });
                });
    }

    /**
     * Runs the calls on the server thread and completes the future there. It fails if the request
     * went stale, the agent is gone or the owner is offline, and that failure ends the process
     * chain with an error.
     */
    private static CompletableFuture<JsonArray> executeTools(
            MinecraftServer server,
            UUID agentId,
            UUID ownerId,
            UUID generation,
            List<ToolCall> calls) {
        CompletableFuture<JsonArray> future = new CompletableFuture<>();
        server.execute(() -> {
            try {
                Optional<AgentEntity> found = validate(server, agentId, ownerId, generation);
                ServerPlayer owner = server.m_6846_().m_11259_(ownerId);
                if (found.isEmpty() || owner == null) {
                    future.completeExceptionally(new IllegalStateException("Agent request is no longer valid"));
                    return;
                }
                AgentEntity agent = found.get();
                JsonArray results = new JsonArray();
                DialogueMetrics.toolCalls(calls.size());
                boolean anySucceeded = false;
                for (ToolCall call : calls) {
                    // A tool name with no registered skill is passed to execute as the skill id
                    // unchanged.
                    String skillId = SkillRegistry.getInstance().findByToolName(call.name())
                            .map(Skill::id)
                            .orElse(call.name());
                    SkillResult result;
                    // A throwing skill still yields a tool message, as a SKILL_FAILED result. Each
                    // call therefore produces exactly one message, in call order.
                    try {
                        result = SkillRegistry.getInstance().execute(
                                skillId,
                                DefaultSkillContext.of(agent, owner),
                                call.arguments()
                        );
                    } catch (Throwable failure) {
                        CustomSoulMod.LOGGER.warn("Skill {} threw while executing", skillId, failure);
                        result = SkillResult.failure(
                                "SKILL_FAILED",
                                Component.m_237115_("message.customsoul.skill_failed").getString()
                        );
                    }
                    // HELPED affection is applied once per batch when at least one skill
                    // succeeded, not once per success.
                    anySucceeded |= result.success();

                    JsonObject resultBody = new JsonObject();
                    resultBody.addProperty("success", result.success());
                    resultBody.addProperty("message", result.message());
                    resultBody.add("data", result.data());
                    resultBody.addProperty("errorCode", result.errorCode());

                    JsonObject toolMessage = new JsonObject();
                    toolMessage.addProperty("role", "tool");
                    toolMessage.addProperty("tool_call_id", call.id());
                    // content holds the result body's JSON text as a string, not a nested object.
                    toolMessage.addProperty("content", resultBody.toString());
                    results.add(toolMessage);
                }
                if (anySucceeded) {
                    agent.applyAffection(AffectionSystem.Interaction.HELPED, owner);
                }
                future.complete(results);
            } catch (Throwable throwable) {
                // Any unexpected throwable completes the future exceptionally, so the chain never
                // waits forever.
                future.completeExceptionally(throwable);
            }
        });
        return future;
    }

    /**
     * Prompt order: persona prompt, identity, self state, optional memories, optional non-blank
     * game state, stored history, and the new user message last.
     */
    private static JsonArray buildMessages(AgentEntity agent, ServerPlayer owner, String userMessage) {
        JsonArray messages = new JsonArray();
        Persona persona = PersonaManager.load(agent.getPersonaId());
        messages.add(message("system", persona.systemPrompt()));
        messages.add(message("system", OfflineContext.identityLine(agent.getInstanceName())));
        messages.add(message("system",
                OfflineContext.selfStateLine(
                        agent.getMood().id(), agent.getHunger(), agent.getEnergy(),
                        agent.getAffectionLevel().id())));
        List<MemoryEntry> memories =
                MemoryRepository.get(owner.m_20194_(), owner.m_20148_()).retrieve(agent.getInstanceId(), userMessage);
        if (!memories.isEmpty()) {
            StringBuilder memoryContext = new StringBuilder("Relevant memories:\n");
            for (MemoryEntry memory : memories) {
                memoryContext.append("- [")
                        .append(memory.category().id())
                        .append("] ")
                        .append(memory.content())
                        .append('\n');
            }
            messages.add(message("system", memoryContext.toString()));
        }
        String gameState = GameStateContext.capture(owner);
        if (!gameState.isBlank()) {
            messages.add(message("system", gameState));
        }
        for (DialogueHistoryEntry entry : agent.getDialogueHistory()) {
            messages.add(message(entry.role(), entry.content()));
        }
        messages.add(message("user", userMessage));
        return messages;
    }

    private static JsonArray buildTools(AgentEntity agent) {
        JsonArray tools = new JsonArray();
        for (Skill skill : SkillRegistry.getInstance().all()) {
            // A skill is offered only when it is enabled on this agent and also globally. Each one
            // becomes a function tool with its registry tool name, description and parameter
            // schema.
            if (!agent.isSkillEnabled(skill.id()) || !SkillRegistry.getInstance().isGloballyEnabled(skill.id())) {
                continue;
            }
            // If a skill's metadata throws, skip that skill only
            // instead of failing the whole tool list.
            try {
                JsonObject function = new JsonObject();
                function.addProperty("name", SkillRegistry.toolName(skill.id()));
                function.addProperty("description", skill.description());
                function.add("parameters", skill.parameters().toJson());

                JsonObject tool = new JsonObject();
                tool.addProperty("type", "function");
                tool.add("function", function);
                tools.add(tool);
            } catch (Throwable throwable) {
                CustomSoulMod.LOGGER.warn(
                        "Skipping invalid skill metadata: {}", safeSkillName(skill));
            }
        }
        return tools;
    }

    private static JsonObject normalizeAssistantMessage(DialogueResponse response) {
        // The provider's object is changed in place to set role to assistant, overwriting whatever
        // role it carried.
        JsonObject message = response.assistantMessage();
        message.addProperty("role", "assistant");
        return message;
    }

    private static JsonObject message(String role, String content) {
        JsonObject message = new JsonObject();
        message.addProperty("role", role);
        message.addProperty("content", content);
        return message;
    }

    /**
     * Used only for logging and never throws. It returns "unknown" for a null skill, a blank id or
     * a throwing id. Other characters than letters, digits, underscore, dot and hyphen become
     * underscores, so "a.b/c" gives "a.b_c".
     */
    private static String safeSkillName(Skill skill) {
        try {
            String id = skill == null ? null : skill.id();
            return id == null || id.isBlank() ? "unknown" : id.replaceAll("[^a-zA-Z0-9_.-]", "_");
        } catch (Throwable ignored) {
            return "unknown";
        }
    }

    private static AffectionSystem.Interaction sentimentOf(String message) {
        // Warm intents count as PRAISE and THANKS as COMPLIMENT. Every unlisted intent counts as
        // plain CHAT.
        return switch (IntentMatcher.match(message).type()) {
            case COMPLIMENT, LOVE, ENCOURAGE, COMFORT -> AffectionSystem.Interaction.PRAISE;
            case THANKS -> AffectionSystem.Interaction.COMPLIMENT;
            case APOLOGY -> AffectionSystem.Interaction.APOLOGY;
            case INSULT -> AffectionSystem.Interaction.INSULT;
            default -> AffectionSystem.Interaction.CHAT;
        };
    }

    /**
     * Empty unless the generation is current, the agent is found and passes the first filter, and
     * its owner UUID equals ownerId.
     */
    private static Optional<AgentEntity> validate(
            MinecraftServer server,
            UUID agentId,
            UUID ownerId,
            UUID generation) {
        if (!isCurrent(agentId, generation)) {
            return Optional.empty();
        }
        return AgentManager.find(server, agentId)
                .filter(LivingEntity::m_6084_)
                .filter(agent -> agent.getOwnerUuid().filter(ownerId::equals).isPresent());
    }

    private static boolean isCurrent(UUID agentId, UUID generation) {
        // A missing map entry yields false, because generation itself is always a non-null random
        // UUID.
        return generation.equals(GENERATIONS.get(agentId));
    }

    /**
     * Strips first, then cuts to at most maximumLength characters; null becomes "".
     */
    private static String sanitize(String value, int maximumLength) {
        if (value == null) {
            return "";
        }
        String sanitized = value.strip();
        return sanitized.substring(0, Math.min(sanitized.length(), maximumLength));
    }

    /**
     * Holds all that cancel needs to stop one request and notify its owner. It is stored in
     * ACTIVE_REQUESTS under agentId.
     */
    private record ActiveRequest(
            UUID ownerId,
            UUID requestId,
            UUID agentId,
            MinecraftServer server,
            DialogueProvider provider,
            long startedAt) {
    }
}
