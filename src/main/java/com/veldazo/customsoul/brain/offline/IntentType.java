package com.veldazo.customsoul.brain.offline;

import java.util.Locale;

/**
 * What a player most likely means, in the fixed vocabulary of the offline brain.
 *
 * The enum carries two kinds of payload:
 *  - action intents map to a skill (and therefore to a tool name), and trigger
 *    one in-game behaviour;
 *  - dialogue intents have no skill; they exist so the deterministic reply
 *    composer can answer small talk, questions and recurring requests.
 */
public enum IntentType {
    // Action intents -> a CustomSoul skill / agent tool.
    FOLLOW("core.follow", null),
    WAIT("core.wait", null),
    COME("core.come", null),
    GOTO("core.goto", null),
    GOTO_DIMENSION("core.goto_dimension", null),
    LOOK_AROUND("core.look_around", null),
    BUILD("build.construct", null),
    /**
     * BUILD_CANCEL and BUILD_UNDO share BUILD's skill, so they reach the same tool; only the
     * constant name (acknowledgement key, call id) tells them apart.
     */
    BUILD_CANCEL("build.construct", null),
    BUILD_UNDO("build.construct", null),
    DANCE("core.dance", null),
    /**
     * Same skill as DANCE; the stop is told apart only by name.
     */
    DANCE_STOP("core.dance", null),
    COLLECT("core.collect", null),
    HARVEST("core.harvest", null),
    MINE("core.mine", null),
    SCOUT("core.scout", null),
    SEARCH("core.search", null),
    ATTACK("core.attack", null),
    GUARD("core.guard", null),
    /**
     * Same skill as GUARD; the stop is told apart only by name.
     */
    GUARD_STOP("core.guard", null),
    LIGHT("core.light", null),
    TEND("core.tend", null),

    // Dialogue intents -> handled by the scripted reply composer.
    GREET(null, "greet"),
    FAREWELL(null, "farewell"),
    THANKS(null, "thanks"),
    COMPLIMENT(null, "compliment"),
    INSULT(null, "insult"),
    APOLOGY(null, "apology"),
    LOVE(null, "love"),
    COMFORT(null, "comfort"),
    JOKE(null, "joke"),
    ENCOURAGE(null, "encourage"),
    AFFIRM(null, "affirm"),
    DENY(null, "deny"),
    SMALL_TALK(null, "smalltalk"),
    ASK_NAME(null, "ask_name"),
    ASK_STATUS(null, "ask_status"),
    ASK_ABILITY(null, "ask_ability"),
    ASK_MEMORY(null, "ask_memory"),
    ASK_FEELING(null, "ask_feeling"),
    ASK_AGE(null, "ask_age"),
    ASK_TIME(null, "ask_time"),
    ASK_WEATHER(null, "ask_weather"),
    ASK_POSITION(null, "ask_position"),
    ASK_DIMENSION(null, "ask_dimension"),
    ASK_HEALTH(null, "ask_health"),
    ASK_FOOD(null, "ask_food"),
    ASK_INVENTORY(null, "ask_inventory"),
    ASK_BIOME(null, "ask_biome"),
    ASK_LIGHT(null, "ask_light"),
    HELP(null, "help"),
    FEED_HINT(null, "feed_hint"),
    /**
     * STOP_ALL carries no skill, so it is answered as dialogue and never becomes a tool call.
     */
    STOP_ALL(null, "stop_all"),
    THANKS_HINT(null, "thanks_hint"),

    /**
     * Its topic matches the fallback in replyKey.
     */
    UNKNOWN(null, "unknown");

    /**
     * Every constant sets exactly one of skillId and topic; isAction depends on that.
     */
    private final String skillId;
    private final String topic;

    IntentType(String skillId, String topic) {
        this.skillId = skillId;
        this.topic = topic;
    }

    /** The CustomSoul skill id this intent invokes, or null for dialogue-only. */
    public String skillId() {
        return skillId;
    }

    /** The reply topic for dialogue intents, or null for action intents. */
    public String topic() {
        return topic;
    }

    public boolean isAction() {
        return skillId != null;
    }

    /** The lang key of the acknowledgement spoken when this intent triggers. */
    public String acknowledgementKey() {
        // Locale.ROOT keeps the key stable on any default locale; e.g. GOTO_DIMENSION gives
        // offline.customsoul.ack.goto_dimension.
        return "offline.customsoul.ack." + name().toLowerCase(Locale.ROOT);
    }

    /** The lang key for this intent's reply templates. */
    public String replyKey() {
        // Action intents have no topic, so they all share the unknown reply key.
        return "offline.customsoul.reply." + (topic == null ? "unknown" : topic);
    }
}
