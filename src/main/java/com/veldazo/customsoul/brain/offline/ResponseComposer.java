/*
 * Builds the chat lines an offline agent speaks, using Component keys under the offline.customsoul
 * prefix. reply answers questions from a GameStateSnapshot. describeResult turns an action's JSON
 * result into a report or an error line. acknowledgement confirms an intent. Phrasing varies
 * through numbered key variants chosen by the injected picker, which also rolls the chances of
 * adding a style flourish and a mood remark. A Component whose text equals its own key is treated
 * as having no entry, and the code then falls back to another key.
 */
package com.veldazo.customsoul.brain.offline;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.veldazo.customsoul.gameplay.mood.Mood;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;
import java.util.function.IntUnaryOperator;

import net.minecraft.network.chat.Component;

public final class ResponseComposer {
    /**
     * Each reply key can have numbered variants with suffixes 1 through 4; text rotates among
     * them.
     */
    private static final int VARIANTS_PER_TOPIC = 4;

    /**
     * The picker takes an exclusive bound and returns an int. The default draws from
     * ThreadLocalRandom, and a fixed operator makes variant choice and the flourish and remark
     * chances reproducible.
     */
    private final IntUnaryOperator picker;

    public ResponseComposer() {
        this(bound -> ThreadLocalRandom.current().nextInt(bound));
    }

    public ResponseComposer(IntUnaryOperator picker) {
        this.picker = picker;
    }

    /**
     * When the snapshot lacks the needed data, the reply falls back to a generic variant line.
     * Missing data here means a blank name, an empty clock, no position, a negative health or food
     * value, or a blank inventory.
     */
    public String reply(IntentType type, GameStateSnapshot state, VoiceStyle style,
            String agentName, Mood mood) {
        return switch (type) {
            case ASK_NAME -> agentName.isBlank() ? text(type, 0)
                    : Component.m_237110_("offline.customsoul.reply.ask_name.value", agentName).getString();
            case ASK_FEELING -> Component.m_237110_("offline.customsoul.reply.ask_feeling.value",
                    Component.m_237115_(mood.translationKey()).getString()).getString();
            case ASK_TIME -> state.clock().isEmpty() ? text(type, 0)
                    : Component.m_237110_("offline.customsoul.reply.ask_time.value",
                            state.clock(), Component.m_237115_("offline.customsoul.phase." + state.dayPhase()).getString()).getString();
            case ASK_WEATHER -> Component.m_237110_("offline.customsoul.reply.ask_weather.value",
                    Component.m_237115_("offline.customsoul.weather." + weatherKey(state)).getString()).getString();
            case ASK_POSITION -> state.hasPosition()
                    ? Component.m_237110_("offline.customsoul.reply.ask_position.value",
                            format(state.x()), format(state.y()), format(state.z()),
                            Component.m_237115_("offline.customsoul.dimension." + state.dimensionName()).getString()).getString()
                    : text(type, 0);
            case ASK_DIMENSION -> state.hasPosition()
                    ? Component.m_237110_("offline.customsoul.reply.ask_dimension.value",
                            Component.m_237115_("offline.customsoul.dimension." + state.dimensionName()).getString()).getString()
                    : text(type, 0);
            // Health below half of max counts as hurt. With max 20, health 9 gives the hurt line
            // (9 < 10) and health 10 gives the fine line.
            case ASK_HEALTH -> state.health() < 0.0 ? text(type, 0)
                    : Component.m_237110_(
                            state.health() < state.maxHealth() * 0.5
                                    ? "offline.customsoul.reply.ask_health.hurt"
                                    : "offline.customsoul.reply.ask_health.fine",
                            format(state.health()), format(state.maxHealth())).getString();
            // Food of 6 or less is hungry and 7 or more is fine; a negative food value means no
            // reading.
            case ASK_FOOD -> state.food() < 0 ? text(type, 0)
                    : Component.m_237110_(
                            state.food() <= 6
                                    ? "offline.customsoul.reply.ask_food.hungry"
                                    : "offline.customsoul.reply.ask_food.fine",
                            state.food()).getString();
            case ASK_INVENTORY -> state.inventory().isBlank() ? text(type, 0)
                    : Component.m_237110_("offline.customsoul.reply.ask_inventory.value",
                            state.inventory()).getString();
            case ASK_LIGHT -> Component.m_237110_("offline.customsoul.reply.ask_light.value",
                    Component.m_237115_("offline.customsoul.phase." + state.dayPhase()).getString()).getString();
            default -> text(type, 0);
        };
    }

    /**
     * An action counts as a success only if "success" exists and is true, so a null result or a
     * missing flag is a failure. A missing or non-object "data" becomes an empty object, so the
     * helpers return their fallbacks instead of failing.
     */
    public String describeResult(IntentType type, JsonObject result, VoiceStyle style, Mood mood) {
        boolean success = result != null && result.has("success") && result.get("success").getAsBoolean();
        JsonObject data = result != null && result.has("data") && result.get("data").isJsonObject()
                ? result.getAsJsonObject("data") : new JsonObject();
        if (!success) {
            // An absent or JSON-null errorCode becomes "UNKNOWN", which then resolves to the
            // generic error line unless that key has its own entry.
            String code = result != null && result.has("errorCode") && !result.get("errorCode").isJsonNull()
                    ? result.get("errorCode").getAsString() : "UNKNOWN";
            return failure(code, data);
        }
        return switch (type) {
            case LOOK_AROUND -> surveyReport(data);
            case SCOUT -> scoutReport(data);
            case SEARCH -> searchReport(data);
            case DANCE -> Component.m_237110_("offline.customsoul.result.dance_started",
                    stringOr(data, "project", "?")).getString();
            case BUILD -> Component.m_237110_("offline.customsoul.result.build_started",
                    intOr(data, "blockCount", 0)).getString();
            case COLLECT -> Component.m_237110_("offline.customsoul.result.collect",
                    intOr(data, "items", 0)).getString();
            case HARVEST -> Component.m_237110_("offline.customsoul.result.harvest",
                    intOr(data, "crops", 0)).getString();
            case MINE -> Component.m_237110_("offline.customsoul.result.mine",
                    intOr(data, "blocks", 0)).getString();
            case LIGHT -> Component.m_237110_("offline.customsoul.result.light",
                    intOr(data, "placed", 0)).getString();
            case TEND -> Component.m_237110_("offline.customsoul.result.tend",
                    stringOr(data, "item", "?")).getString();
            case ATTACK -> Component.m_237110_("offline.customsoul.result.attack",
                    shortName(stringOr(data, "target", "?"))).getString();
            case GUARD, GUARD_STOP -> Component.m_237115_("offline.customsoul.result.guard").getString();
            case GOTO -> text(type, 0);
            // Types without a report of their own reuse the acknowledgement text.
            default -> successText(type, style, mood);
        };
    }

    /**
     * Joins at most three non-blank titles with "、". Non-object elements and blank titles are
     * skipped and not counted, so titles "a", "", "b", "c", "d" give "a、b、c". If no title
     * survives, the empty-search line is used.
     */
    private String searchReport(JsonObject data) {
        if (data == null || !data.has("results") || !data.get("results").isJsonArray()) {
            return Component.m_237115_("offline.customsoul.result.search_empty").getString();
        }
        StringBuilder titles = new StringBuilder();
        int shown = 0;
        for (JsonElement element : data.getAsJsonArray("results")) {
            if (!element.isJsonObject()) {
                continue;
            }
            String title = stringOr(element.getAsJsonObject(), "title", "");
            if (title.isBlank()) {
                continue;
            }
            if (titles.length() > 0) {
                titles.append("、");
            }
            titles.append(title);
            // The pre-increment counts the title just appended, so the loop stops right after the
            // third one.
            if (++shown >= 3) {
                break;
            }
        }
        return titles.isEmpty() ? Component.m_237115_("offline.customsoul.result.search_empty").getString()
                : Component.m_237110_("offline.customsoul.result.search", titles.toString()).getString();
    }

    private String scoutReport(JsonObject data) {
        return Component.m_237110_("offline.customsoul.result.scout",
                shortName(stringOr(data, "biome", "?")),
                intOr(data, "relief", 0),
                intOr(data, "threatCount", 0)).getString();
    }

    /**
     * Drops the biome's namespace prefix, sums the "count" of each ore object, and sums every
     * value in the entities map. For example, ores [{count:3},{count:5}] give 8. Here data is
     * never null, because describeResult passes an empty object in its place.
     */
    private String surveyReport(JsonObject data) {
        String biome = stringOr(data, "biome", "");
        if (!biome.isEmpty()) {
            int colon = biome.indexOf(':');
            biome = colon < 0 ? biome : biome.substring(colon + 1);
        }
        int ores = 0;
        if (data.has("ores") && data.get("ores").isJsonArray()) {
            for (JsonElement element : data.getAsJsonArray("ores")) {
                if (element.isJsonObject() && element.getAsJsonObject().has("count")) {
                    ores += element.getAsJsonObject().get("count").getAsInt();
                }
            }
        }
        int entities = 0;
        if (data.has("entities") && data.get("entities").isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry
                    : data.getAsJsonObject("entities").entrySet()) {
                entities += entry.getValue().getAsInt();
            }
        }
        return Component.m_237110_("offline.customsoul.result.look_around",
                biome.isEmpty() ? "?" : biome, ores, entities).getString();
    }

    /**
     * Passing null data makes AFFECTION_TOO_LOW use the default levels "stranger" and "close".
     */
    private String failure(String code) {
        return failure(code, null);
    }

    /**
     * Upper-casing with Locale.ROOT makes error codes match case-insensitively without
     * locale-specific case rules. AFFECTION_TOO_LOW fills in the current and required affection
     * levels. Any other code uses its own error key, or the generic line when that key has no
     * entry.
     */
    private String failure(String code, JsonObject data) {
        String upper = code.toUpperCase(Locale.ROOT);
        if ("AFFECTION_TOO_LOW".equals(upper)) {
            String required = stringOr(data, "requiredLevel", "close");
            String current = stringOr(data, "currentLevel", "stranger");
            return Component.m_237110_("offline.customsoul.error.AFFECTION_TOO_LOW",
                    Component.m_237115_("affection.customsoul.level." + current).getString(),
                    Component.m_237115_("affection.customsoul.level." + required).getString()).getString();
        }
        String key = "offline.customsoul.error." + upper;
        Component translated = Component.m_237115_(key);
        return translated.getString().equals(key)
                ? Component.m_237115_("offline.customsoul.error.generic").getString()
                : translated.getString();
    }

    /**
     * Picks a starting variant 1 to 4, then walks forward cyclically and returns the first variant
     * that has an entry. For example, pick 2 with offset 0 gives start 3, trying .3, .4, .1, .2.
     * floorMod keeps negative picks in range: pick -1 gives start 4. If no variant has an entry,
     * the bare base key is used.
     */
    private String text(IntentType type, int offset) {
        String base = type.replyKey();
        int start = Math.floorMod(picker.applyAsInt(VARIANTS_PER_TOPIC) + offset, VARIANTS_PER_TOPIC) + 1;
        for (int step = 0; step < VARIANTS_PER_TOPIC; step++) {
            // Shifting to zero-based before the modulo wraps start 4 at step 1 back to index 1.
            int index = ((start - 1 + step) % VARIANTS_PER_TOPIC) + 1;
            Component candidate = Component.m_237115_(base + "." + index);
            if (!candidate.getString().equals(base + "." + index)) {
                return candidate.getString();
            }
        }
        return Component.m_237115_(base).getString();
    }

    /**
     * Acknowledgements share successText with describeResult, so both produce the same wording for
     * a given intent.
     */
    public String acknowledgement(IntentType type, VoiceStyle style, Mood mood) {
        return successText(type, style, mood);
    }

    /**
     * SEARCH and action intents get one fixed line each. Other intents get a variant line, then
     * possibly a style flourish and a mood remark. Each extra uses its own picker draw out of 100:
     * below 35 adds the flourish and below 40 adds the remark. An empty flourish key, such as
     * NEUTRAL's, adds nothing.
     */
    private String successText(IntentType type, VoiceStyle style, Mood mood) {
        if (type == IntentType.SEARCH) {
            return Component.m_237115_("offline.customsoul.ack.search").getString();
        }
        // Action intents get their own acknowledgement line with no extras.
        if (type.isAction()) {
            return Component.m_237115_(type.acknowledgementKey()).getString();
        }
        StringBuilder result = new StringBuilder(text(type, 0));
        String flourish = style.flourishKey();
        if (!flourish.isEmpty() && picker.applyAsInt(100) < 35) {
            result.append(' ').append(Component.m_237115_(flourish).getString());
        }
        if (mood != Mood.CONTENT && picker.applyAsInt(100) < 40) {
            String remark = Component.m_237115_(mood.remarkKey()).getString();
            // A remark key with no entry would print the key itself, so it is skipped.
            if (!remark.equals(mood.remarkKey())) {
                result.append(' ').append(remark);
            }
        }
        return result.toString();
    }

    /**
     * Thunder is checked first, so a thundering world that is also raining reports thunder.
     */
    private static String weatherKey(GameStateSnapshot state) {
        if (state.isThundering()) {
            return "thunder";
        }
        if (state.isRaining()) {
            return "rain";
        }
        return "clear";
    }

    /**
     * Locale.ROOT keeps a dot as the decimal separator, and one decimal place turns 12.345 into
     * "12.3".
     */
    private static String format(double value) {
        return String.format(Locale.ROOT, "%.1f", value);
    }

    private static String stringOr(JsonObject object, String key, String fallback) {
        // Only primitives are read, so a JSON null, array or object value yields the fallback.
        return object != null && object.has(key) && object.get(key).isJsonPrimitive()
                ? object.get(key).getAsString() : fallback;
    }

    private static int intOr(JsonObject object, String key, int fallback) {
        try {
            // Any exception from a value that cannot be read as an int yields the fallback instead
            // of aborting the report.
            return object != null && object.has(key) ? object.get(key).getAsInt() : fallback;
        } catch (Exception ignored) {
            return fallback;
        }
    }

    /** "minecraft:oak_log" -> "oak_log". */
    private static String shortName(String value) {
        // Null or blank input gives "?", the same placeholder the callers use for missing fields.
        if (value == null || value.isBlank()) {
            return "?";
        }
        int colon = value.indexOf(':');
        // Only the first colon splits, so "a:b:c" becomes "b:c".
        return colon < 0 ? value : value.substring(colon + 1);
    }
}
