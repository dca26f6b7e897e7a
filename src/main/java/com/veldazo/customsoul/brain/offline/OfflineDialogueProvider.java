package com.veldazo.customsoul.brain.offline;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.veldazo.customsoul.brain.DialogueProvider;
import com.veldazo.customsoul.brain.DialogueResponse;
import com.veldazo.customsoul.brain.ToolCall;
import com.veldazo.customsoul.gameplay.mood.Mood;
import com.veldazo.customsoul.skill.SkillRegistry;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/**
 * The no-network, no-key brain. It turns the {@link DialogueProvider} contract
 * into deterministic, rule-driven behaviour:
 *
 * <ul>
 *   <li>a recognised action phrase yields a tool call against the matching skill
 *       (one that is present in the offered tools), plus a spoken acknowledgement;</li>
 *   <li>a question or chat phrase yields a short in-character reply grounded in
 *       the game state found in the system messages;</li>
 *   <li>a tool result returned by the game yields a verdict, not a silent loop;</li>
 *   <li>an action whose tool is not offered yields an "unavailable" reply.</li>
 * </ul>
 */
public final class OfflineDialogueProvider implements DialogueProvider {
    private final ResponseComposer composer;

    public OfflineDialogueProvider() {
        this(new ResponseComposer());
    }

    public OfflineDialogueProvider(ResponseComposer composer) {
        this.composer = composer;
    }

    @Override
    public CompletableFuture<DialogueResponse> complete(JsonArray messages, JsonArray tools) {
        // Runs on the common pool, keeping the caller's thread free.
        return CompletableFuture.supplyAsync(() -> respond(messages, tools));
    }

    /**
     * Order matters: a pending tool result is answered first, dialogue intents never look at the
     * tools, and only action intents need their tool offered.
     */
    DialogueResponse respond(JsonArray messages, JsonArray tools) {
        String userMessage = lastContentOfRole(messages, "user");
        List<String> systems = systemMessages(messages);
        GameStateSnapshot state = GameStateSnapshot.parse(systems);
        // Voice style comes from the first system message only, while state, name and mood are
        // read from all of them.
        VoiceStyle style = VoiceStyle.detect(firstSystemMessage(messages));
        String agentName = OfflineContext.parseName(systems);
        Mood mood = Mood.parse(OfflineContext.parseSelfState(systems).mood());

        // The game already answered our tool call: deliver a verdict
        // instead of re-prompting, so the player always gets a clear result.
        JsonObject toolResult = lastToolResult(messages);
        if (toolResult != null) {
            // The last user message is matched again to learn which intent the result belongs to.
            IntentMatcher.Intent intent = IntentMatcher.match(userMessage);
            return plain(composer.describeResult(intent.type(), toolResult, style, mood));
        }

        IntentMatcher.Intent intent = IntentMatcher.match(userMessage);
        if (!intent.type().isAction()) {
            return plain(composer.reply(intent.type(), state, style, agentName, mood));
        }
        String toolName = SkillRegistry.toolName(intent.type().skillId());
        // With no tools offered, every action intent gets the unavailable reply.
        if (!hasTool(tools, toolName)) {
            return plain(unavailable(intent.type()));
        }
        String acknowledgement = composer.acknowledgement(intent.type(), style, mood);
        // Content is empty; the acknowledgement travels only in the synthetic message. The call id
        // is built from the intent, e.g. "offline-follow", and is the same in both.
        String callId = "offline-" + intent.type().name().toLowerCase(Locale.ROOT);
        return new DialogueResponse("",
                List.of(new ToolCall(callId, toolName, intent.arguments(), true)),
                toolCallMessage(callId, acknowledgement, toolName, intent.arguments()));
    }

    private String unavailable(IntentType type) {
        // E.g. GOTO gives "offline.customsoul.unavailable.goto".
        String key = "offline.customsoul.unavailable." + type.name().toLowerCase(Locale.ROOT);
        MutableComponent translated = Component.m_237115_(key);
        // An untranslated key comes back unchanged; fall back to the generic line.
        if (!translated.getString().equals(key)) {
            return translated.getString();
        }
        return Component.m_237115_("offline.customsoul.unavailable.generic").getString();
    }

    private static DialogueResponse plain(String content) {
        JsonObject message = new JsonObject();
        message.addProperty("content", content);
        return new DialogueResponse(content, List.of(), message);
    }

    /** A synthetic assistant message carrying the tool call. */
    private static JsonObject toolCallMessage(String callId, String content, String toolName, JsonObject arguments) {
        JsonObject function = new JsonObject();
        function.addProperty("name", toolName);
        // Arguments are stored as a JSON-encoded string, not as a nested object.
        function.addProperty("arguments", arguments.toString());
        JsonObject call = new JsonObject();
        call.addProperty("id", callId);
        call.addProperty("type", "function");
        call.add("function", function);
        JsonArray calls = new JsonArray();
        calls.add(call);
        JsonObject message = new JsonObject();
        message.addProperty("content", content);
        message.add("tool_calls", calls);
        return message;
    }

    private static boolean hasTool(JsonArray tools, String toolName) {
        // A null or empty tool list means no action is possible.
        if (tools == null || tools.isEmpty()) {
            return false;
        }
        for (JsonElement element : tools) {
            if (!element.isJsonObject()) {
                continue;
            }
            JsonObject tool = element.getAsJsonObject();
            // Entries without a "function" object are skipped; the name must match exactly.
            JsonObject function = tool.has("function") && tool.get("function").isJsonObject()
                    ? tool.getAsJsonObject("function") : null;
            if (function != null && function.has("name")
                    && toolName.equals(function.get("name").getAsString())) {
                return true;
            }
        }
        return false;
    }

    private static List<String> systemMessages(JsonArray messages) {
        List<String> values = new ArrayList<>();
        for (JsonElement element : messages) {
            if (!element.isJsonObject()) {
                continue;
            }
            JsonObject message = element.getAsJsonObject();
            if (isRole(message, "system") && message.has("content")) {
                values.add(message.get("content").getAsString());
            }
        }
        return values;
    }

    private static String firstSystemMessage(JsonArray messages) {
        for (JsonElement element : messages) {
            if (!element.isJsonObject()) {
                continue;
            }
            JsonObject message = element.getAsJsonObject();
            if (isRole(message, "system") && message.has("content")) {
                return message.get("content").getAsString();
            }
        }
        return "";
    }

    private static String lastContentOfRole(JsonArray messages, String role) {
        // Later messages overwrite earlier ones; with no user message the result is "".
        String found = "";
        for (JsonElement element : messages) {
            if (!element.isJsonObject()) {
                continue;
            }
            JsonObject message = element.getAsJsonObject();
            if (isRole(message, role) && message.has("content")) {
                found = message.get("content").getAsString();
            }
        }
        return found;
    }

    private static JsonObject lastToolResult(JsonArray messages) {
        // Walk back for a fresh tool result that is not already followed by an
        // assistant turn.
        for (int index = messages.size() - 1; index >= 0; index--) {
            JsonElement element = messages.get(index);
            if (!element.isJsonObject()) {
                continue;
            }
            JsonObject message = element.getAsJsonObject();
            if (isRole(message, "assistant")) {
                return null;
            }
            if (isRole(message, "tool") && message.has("content")) {
                try {
                    JsonElement parsed = JsonParser.parseString(message.get("content").getAsString());
                    return parsed.isJsonObject() ? parsed.getAsJsonObject() : null;
                } catch (Exception malformed) {
                    return null;
                }
            }
        }
        return null;
    }

    private static boolean isRole(JsonObject message, String role) {
        // A role that is missing or not a primitive never matches, so such messages are skipped.
        return message.has("role") && message.get("role").isJsonPrimitive()
                && role.equals(message.get("role").getAsString());
    }
}
