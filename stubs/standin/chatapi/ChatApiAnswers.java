// Stand-in for an outside OpenAI-style chat API, for tests and local runs; it is not the real service.
package standin.chatapi;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Computes chat completion answers from the request alone: a tool call when the last user message
 * names an offered tool, a short text from a tool result, or a short text from the user's words.
 */
final class ChatApiAnswers {
    private static final Pattern WORD = Pattern.compile("[\\p{L}\\p{N}]+");
    private static final Pattern NUMBER = Pattern.compile("-?\\d+(?:\\.\\d+)?");
    /** Description words too common to name a tool. */
    private static final Set<String> COMMON = Set.of("use", "when", "the", "owner", "asks", "agent", "and",
            "for", "with", "from", "into", "this", "that", "them", "they", "over", "nearby", "only", "also",
            "its", "their", "while", "example", "pass", "same", "any", "all", "one", "are", "not");

    private final AtomicInteger ids = new AtomicInteger();
    private final Set<String> models = new LinkedHashSet<>(List.of("standin-chat"));

    record Answer(int status, JsonObject body) {
    }

    /** Adds a model to the list that GET …/models reports. */
    synchronized void model(String name) {
        models.add(name);
    }

    synchronized JsonObject models() {
        JsonArray data = new JsonArray();
        for (String name : models) {
            JsonObject model = new JsonObject();
            model.addProperty("id", name);
            model.addProperty("object", "model");
            model.addProperty("owned_by", "standin");
            data.add(model);
        }
        JsonObject list = new JsonObject();
        list.addProperty("object", "list");
        list.add("data", data);
        return list;
    }

    Answer complete(JsonObject request) {
        if (!request.has("model") || !request.get("model").isJsonPrimitive()
                || request.get("model").getAsString().isBlank()) {
            return new Answer(400, error("model is required", "invalid_request_error"));
        }
        if (!request.has("messages") || !request.get("messages").isJsonArray()
                || request.getAsJsonArray("messages").isEmpty()) {
            return new Answer(400, error("messages must be a non-empty array", "invalid_request_error"));
        }
        String model = request.get("model").getAsString();
        // Any model name is accepted and added to the list that models() reports. The real service
        // answers a request for a model it does not have with an error.
        model(model);
        JsonArray messages = request.getAsJsonArray("messages");
        JsonArray tools = request.has("tools") && request.get("tools").isJsonArray()
                ? request.getAsJsonArray("tools") : new JsonArray();
        JsonObject last = messages.get(messages.size() - 1).getAsJsonObject();
        JsonObject message = new JsonObject();
        message.addProperty("role", "assistant");
        String finish = "stop";
        if ("tool".equals(string(last, "role"))) {
            // As the real service does, a tool result must answer a call of an earlier assistant
            // message.
            String toolName = calledTool(messages, string(last, "tool_call_id"));
            if (toolName == null) {
                return new Answer(400, error("tool_call_id does not match a preceding tool call", "invalid_request_error"));
            }
            message.addProperty("content", resultText(toolName, string(last, "content")));
        } else {
            String user = lastUserText(messages);
            // The reply is picked by word matching against the offered tools, not generated. When
            // no tool scores above zero, the user's words are echoed back by chatText.
            JsonObject tool = namedTool(tools, user);
            if (tool != null) {
                JsonObject function = new JsonObject();
                function.addProperty("name", string(tool, "name"));
                function.addProperty("arguments", arguments(tool, user).toString());
                JsonObject call = new JsonObject();
                // Call ids and completion ids come from one counter, so they are plain sequential
                // numbers: a first request that calls a tool gets call_1 and chatcmpl-2. The real
                // service gives opaque random ids.
                call.addProperty("id", "call_" + ids.incrementAndGet());
                call.addProperty("type", "function");
                call.add("function", function);
                JsonArray calls = new JsonArray();
                calls.add(call);
                message.add("content", null);
                message.add("tool_calls", calls);
                finish = "tool_calls";
            } else {
                message.addProperty("content", chatText(user));
            }
        }
        JsonObject choice = new JsonObject();
        choice.addProperty("index", 0);
        choice.add("message", message);
        choice.addProperty("finish_reason", finish);
        JsonArray choices = new JsonArray();
        choices.add(choice);
        JsonObject usage = new JsonObject();
        // Usage counts words of the serialized JSON rather than tokens from a tokenizer, so the
        // figures do not match what the real service would report for the same text.
        int prompt = words(messages.toString()).size();
        int completion = words(message.toString()).size();
        usage.addProperty("prompt_tokens", prompt);
        usage.addProperty("completion_tokens", completion);
        usage.addProperty("total_tokens", prompt + completion);
        JsonObject body = new JsonObject();
        body.addProperty("id", "chatcmpl-" + ids.incrementAndGet());
        body.addProperty("object", "chat.completion");
        body.addProperty("created", System.currentTimeMillis() / 1000L);
        body.addProperty("model", model);
        body.add("choices", choices);
        body.add("usage", usage);
        return new Answer(200, body);
    }

    static JsonObject error(String message, String type) {
        JsonObject error = new JsonObject();
        error.addProperty("message", message);
        error.addProperty("type", type);
        JsonObject body = new JsonObject();
        body.add("error", error);
        return body;
    }

    /**
     * The offered tool the message names: each word of its name in the message counts two, each
     * description word that no other offered tool uses counts one; the highest score wins.
     */
    private static JsonObject namedTool(JsonArray tools, String user) {
        List<String> spoken = words(user);
        Set<String> said = new LinkedHashSet<>(spoken);
        // Two words said together also count as one ("go to" names goto).
        for (int index = 1; index < spoken.size(); index++) {
            said.add(spoken.get(index - 1) + spoken.get(index));
        }
        List<JsonObject> functions = new ArrayList<>();
        for (JsonElement tool : tools) {
            if (tool.isJsonObject() && tool.getAsJsonObject().has("function")
                    && tool.getAsJsonObject().get("function").isJsonObject()) {
                functions.add(tool.getAsJsonObject().getAsJsonObject("function"));
            }
        }
        JsonObject best = null;
        int bestScore = 0;
        for (JsonObject function : functions) {
            int score = 0;
            for (String word : words(string(function, "name"))) {
                score += word.length() >= 3 && mentions(said, word) ? 2 : 0;
            }
            for (String word : new LinkedHashSet<>(words(string(function, "description")))) {
                if (word.length() >= 4 && !COMMON.contains(word) && mentions(said, word)
                        && functions.stream().filter(other -> other != function)
                        .noneMatch(other -> words(string(other, "description")).contains(word))) {
                    score++;
                }
            }
            if (score > bestScore) {
                best = function;
                bestScore = score;
            }
        }
        return best;
    }

    /** A said word matches the tool word itself or a longer form of it ("follow", "following"). */
    private static boolean mentions(Set<String> said, String word) {
        return said.stream().anyMatch(token -> token.startsWith(word));
    }

    /**
     * Fills what the schema requires: numbers from the numbers in the message in order, an enum
     * from a said value (else its first value), a string from the words that do not name the
     * tool, a boolean from whether its name was said. An optional enum is set only when said.
     */
    private static JsonObject arguments(JsonObject function, String user) {
        JsonObject arguments = new JsonObject();
        JsonObject schema = function.has("parameters") && function.get("parameters").isJsonObject()
                ? function.getAsJsonObject("parameters") : new JsonObject();
        JsonObject properties = schema.has("properties") && schema.get("properties").isJsonObject()
                ? schema.getAsJsonObject("properties") : new JsonObject();
        Set<String> required = new LinkedHashSet<>();
        if (schema.has("required") && schema.get("required").isJsonArray()) {
            schema.getAsJsonArray("required").forEach(name -> required.add(name.getAsString()));
        }
        List<String> said = words(user);
        List<String> numbers = new ArrayList<>();
        Matcher matcher = NUMBER.matcher(user);
        while (matcher.find()) {
            numbers.add(matcher.group());
        }
        int nextNumber = 0;
        for (String name : properties.keySet()) {
            JsonObject property = properties.get(name).isJsonObject() ? properties.getAsJsonObject(name) : new JsonObject();
            String type = string(property, "type");
            JsonArray choices = property.has("enum") && property.get("enum").isJsonArray()
                    ? property.getAsJsonArray("enum") : null;
            if (choices != null && !choices.isEmpty()) {
                String chosen = null;
                for (JsonElement choice : choices) {
                    if (said.contains(choice.getAsString().toLowerCase(Locale.ROOT))) {
                        chosen = choice.getAsString();
                        break;
                    }
                }
                if (chosen != null || required.contains(name)) {
                    arguments.addProperty(name, chosen != null ? chosen : choices.get(0).getAsString());
                }
                continue;
            }
            // Optional parameters without an enum are never filled. Required arrays and objects
            // are always sent empty, whatever the message says.
            if (!required.contains(name)) {
                continue;
            }
            switch (type) {
                case "number", "integer" -> {
                    String value = nextNumber < numbers.size() ? numbers.get(nextNumber++) : "0";
                    if (type.equals("integer") || !value.contains(".")) {
                        // A number without a decimal point is sent as an integer even for a
                        // number-type parameter. For an integer parameter a decimal is cut toward
                        // zero, so 2.7 becomes 2.
                        arguments.addProperty(name, (long) Double.parseDouble(value));
                    } else {
                        arguments.addProperty(name, Double.parseDouble(value));
                    }
                }
                case "boolean" -> arguments.addProperty(name, said.contains(name.toLowerCase(Locale.ROOT)));
                case "array" -> arguments.add(name, new JsonArray());
                case "object" -> arguments.add(name, new JsonObject());
                default -> {
                    List<String> rest = new ArrayList<>(said);
                    rest.removeIf(word -> words(string(function, "name")).stream().anyMatch(word::startsWith));
                    arguments.addProperty(name, String.join(" ", rest));
                }
            }
        }
        return arguments;
    }

    /** Name of the call with this id in an earlier assistant message, or null. */
    private static String calledTool(JsonArray messages, String callId) {
        for (int index = messages.size() - 2; index >= 0; index--) {
            JsonObject message = messages.get(index).getAsJsonObject();
            if (!"assistant".equals(string(message, "role")) || !message.has("tool_calls")
                    || !message.get("tool_calls").isJsonArray()) {
                continue;
            }
            for (JsonElement call : message.getAsJsonArray("tool_calls")) {
                if (call.isJsonObject() && callId.equals(string(call.getAsJsonObject(), "id"))) {
                    JsonElement function = call.getAsJsonObject().get("function");
                    return function != null && function.isJsonObject() ? string(function.getAsJsonObject(), "name") : "";
                }
            }
        }
        return null;
    }

    /** "core_follow done: Following you." or "core_follow failed: …", from the result's message. */
    private static String resultText(String toolName, String content) {
        String detail = content;
        boolean success = true;
        try {
            JsonObject result = JsonParser.parseString(content).getAsJsonObject();
            success = !result.has("success") || result.get("success").getAsBoolean();
            if (result.has("message") && result.get("message").isJsonPrimitive()) {
                detail = result.get("message").getAsString();
            }
        } catch (RuntimeException plain) {
            // A plain-text result is quoted as it is.
        }
        // The result is summarised by a fixed template. Success counts as true when the content is
        // not a JSON object or has no success field, so a plain-text result always reads as done.
        return toolName + (success ? " done: " : " failed: ") + shorten(detail);
    }

    /** Echoes the user's words back in a short sentence. */
    private static String chatText(String user) {
        List<String> said = WORD.matcher(user).results().map(MatchResult::group).toList();
        if (said.isEmpty()) {
            return "I did not catch any words.";
        }
        return "You said " + said.size() + (said.size() == 1 ? " word: " : " words: ")
                + shorten(String.join(" ", said));
    }

    private static String lastUserText(JsonArray messages) {
        for (int index = messages.size() - 1; index >= 0; index--) {
            JsonElement element = messages.get(index);
            if (element.isJsonObject() && "user".equals(string(element.getAsJsonObject(), "role"))) {
                return string(element.getAsJsonObject(), "content");
            }
        }
        return "";
    }

    private static String shorten(String text) {
        return text.length() <= 120 ? text : text.substring(0, 120) + "…";
    }

    /** Lower-case words; names are split at '_', '.', '-' and camel case. */
    private static List<String> words(String text) {
        String split = text.replaceAll("([a-z])([A-Z])", "$1 $2").toLowerCase(Locale.ROOT);
        return WORD.matcher(split).results().map(MatchResult::group).toList();
    }

    private static String string(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value != null && value.isJsonPrimitive() ? value.getAsString() : "";
    }
}
