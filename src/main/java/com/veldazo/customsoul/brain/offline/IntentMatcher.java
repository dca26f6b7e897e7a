/*
 * Sorts a chat message in Chinese or English into an IntentType with optional JSON arguments,
 * using keyword tables and regular expressions instead of a model. match normalizes the text and
 * first looks for a travel phrase that carries three coordinates. Failing that, it walks the
 * ordered RULES list and returns the first rule whose keyword occurs, with arguments built from
 * the same normalized text for a few types. contains normalizes each keyword the same way as the
 * message, so both sides are compared in one form. The static block fills the rule table once, and
 * the code only reads it afterwards.
 */
package com.veldazo.customsoul.brain.offline;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class IntentMatcher {
    /**
     * Matches three signed decimals separated by spaces or commas. After normalize, "去 100, 64,
     * -200" yields groups 100, 64 and -200.
     */
    private static final Pattern COORDINATES = Pattern.compile("(-?\\d+(?:\\.\\d+)?)[\\s,，]+(-?\\d+(?:\\.\\d+)?)[\\s,，]+(-?\\d+(?:\\.\\d+)?)");
    /**
     * Matches up to three numbers of 1 to 3 digits joined by spaces, x, X, × or *, where the
     * second and third are optional. Every separator is optional, so the pattern matches the first
     * run of digits found anywhere in the text.
     */
    private static final Pattern BUILD_SIZE = Pattern.compile("(\\d{1,3})[\\sxX×*]*(\\d{1,3})?[\\sxX×*]*(\\d{1,3})?");
    /**
     * The order of the list is the matching priority, because match returns on the first rule that
     * hits.
     */
    private static final List<Rule> RULES = new ArrayList<>();

    static {
        // Narrow and negated phrases are registered before broader ones that they contain. "别跳舞"
        // contains "跳舞", but DANCE_STOP comes before DANCE, and "都停下" reaches STOP_ALL before
        // WAIT's "停下".
        rule(IntentType.DANCE_STOP, "别跳", "不要跳", "停跳", "停止跳舞", "别跳舞", "stop dancing", "stop the dance", "no dance");
        rule(IntentType.BUILD_CANCEL, "取消建造", "别建了", "不要建了", "停止建造", "cancel build", "cancel the build", "stop building");
        rule(IntentType.BUILD_UNDO, "撤销", "撤回", "undo", "revert the build", "roll back");
        rule(IntentType.GUARD_STOP, "不用守了", "别守了", "解除警戒", "stop guarding", "stand down from guard");
        rule(IntentType.STOP_ALL, "都停下", "全部停下", "停止一切", "stop everything", "stand down");
        rule(IntentType.WAIT, "停下", "停下来", "别动", "不要动", "待着", "原地", "等我", "站住", "stay here", "wait here", "hold still", "stop moving", "stand still");
        rule(IntentType.LIGHT, "照亮", "点灯", "插火把", "放火把", "太暗了", "照明", "light it up", "light up", "place torches", "too dark");
        rule(IntentType.TEND, "照顾我", "喂我", "我饿了", "给我吃的", "你先吃", "look after me", "feed me", "i'm hungry", "take care of me");
        rule(IntentType.ATTACK, "打它", "攻击", "干掉", "打死", "杀了它", "有怪物", "帮我打", "attack it", "kill it", "fight it", "there's a monster", "help me fight");
        rule(IntentType.GUARD, "守着", "站岗", "看好这里", "守在这里", "警戒", "stand guard", "guard this", "hold this position", "keep watch");
        rule(IntentType.HARVEST, "收割", "收庄稼", "收作物", "收菜", "把地收了", "harvest", "bring in the crops", "collect the crops");
        rule(IntentType.COLLECT, "收拾", "捡东西", "捡一下", "捡起来", "清理一下", "收一下", "pick things up", "pick up the items", "collect", "tidy up", "clean up");
        rule(IntentType.SCOUT, "侦察", "侦查", "看看远处", "远处有什么", "探一下路", "勘察", "scout", "scout ahead", "what's further out", "recon");
        rule(IntentType.MINE, "挖矿", "挖石头", "挖一下", "开采", "挖点", "mine", "mine some", "dig out", "quarry");
        rule(IntentType.GOTO_DIMENSION, "跨维度", "换个维度", "去我的维度", "到我这个世界", "another dimension", "different dimension", "cross dimension");
        rule(IntentType.FOLLOW, "跟着我", "跟我来", "跟上", "跟随", "跟我走", "跟我", "follow me", "come with me", "follow");
        rule(IntentType.COME, "过来", "来我身边", "来我这", "到我这里", "过来一下", "来一下", "come here", "come to me", "over here");
        rule(IntentType.LOOK_AROUND, "看看周围", "看下周围", "查一下周围", "周围有什么", "附近有什么", "侦查", "扫描周围", "探查", "look around", "scan around", "what's around", "survey");
        rule(IntentType.SEARCH, "搜索", "搜一下", "搜搜", "查一下", "查查", "查询", "维基百科", "百科", "search", "look up", "wikipedia");
        rule(IntentType.DANCE, "跳舞", "跳个舞", "跳一段", "来段舞", "表演一下", "跳支舞", "dance", "show me a dance");
        rule(IntentType.BUILD,
                "建个", "盖个", "造个", "建一个", "盖一个", "造一个", "搭个", "建座", "盖座", "建造", "帮我建", "帮我盖",
                "build a", "build me", "construct a", "make a house", "place blocks");
        // DENY comes after the action rules, so "不要动" resolves to WAIT and "不要跳" to DANCE_STOP
        // before the bare "不要" here is tested.
        rule(IntentType.DENY, "不行", "不要", "算了", "别了", "不用", "no thanks", "nope", "not now", "never mind");
        rule(IntentType.THANKS, "谢谢", "多谢", "感谢", "谢了", "thanks", "thank you", "thx");
        rule(IntentType.APOLOGY, "对不起", "抱歉", "不好意思", "我错了", "sorry", "my bad", "apologies");
        rule(IntentType.LOVE, "喜欢你", "爱你", "我最喜欢", "你真好", "love you", "i like you", "you're the best");
        rule(
                IntentType.COMPLIMENT,
                "真棒",
                "厉害",
                "好可爱",
                "好漂亮",
                "真聪明",
                "做得不错",
                "干得好",
                "well done",
                "nice work",
                "you're great",
                "so cute",
                "impressive");
        rule(IntentType.INSULT, "真笨", "好蠢", "真蠢", "没用", "真丑", "滚", "you're dumb", "stupid", "useless", "you suck");
        rule(IntentType.COMFORT, "别难过", "没事的", "别伤心", "我陪你", "辛苦了", "don't be sad", "cheer up", "it's okay", "you did fine");
        rule(IntentType.JOKE, "讲个笑话", "说个笑话", "逗我", "讲笑话", "tell me a joke", "make me laugh");
        rule(IntentType.ENCOURAGE, "鼓励我", "夸夸我", "给我打气", "安慰我", "encourage me", "cheer me on", "say something nice");
        rule(
                IntentType.ASK_STATUS,
                "你好吗",
                "你怎么样",
                "你还好吗",
                "最近怎么样",
                "在忙什么",
                "how are you",
                "how's it going",
                "you okay",
                "what are you doing");
        // English keywords are matched on word boundaries, so "ok" hits "ok then" but not "look".
        rule(IntentType.AFFIRM, "好的", "好呀", "可以", "行吧", "行啊", "没问题", "嗯好", "okay", "ok", "sure", "yes", "alright", "sounds good");
        rule(IntentType.ASK_NAME, "你叫什么", "你的名字", "怎么称呼你", "你是谁", "what's your name", "who are you", "your name");
        rule(IntentType.GREET, "你好", "您好", "哈喽", "嗨", "早上好", "晚上好", "中午好", "早安", "hi", "hello", "hey there", "good morning", "good evening");
        rule(IntentType.FAREWELL, "再见", "拜拜", "我先走", "走了", "回头见", "下次见", "bye", "goodbye", "see you", "see ya");
        rule(
                IntentType.ASK_ABILITY,
                "你能做什么",
                "你会什么",
                "你有什么本事",
                "能帮我做什么",
                "你的能力",
                "what can you do",
                "what are you able to do",
                "your abilities",
                "help me understand you");
        rule(IntentType.ASK_MEMORY, "你还记得", "记得我吗", "我们聊过", "你记得", "do you remember", "remember me", "what do you know about me");
        rule(IntentType.ASK_FEELING, "你开心吗", "你高兴吗", "你心情", "你难过吗", "are you happy", "how do you feel", "your mood");
        rule(IntentType.ASK_AGE, "你几岁", "你多大", "你的年龄", "how old are you", "your age");
        // ASK_LIGHT must stay above ASK_TIME, because "几点天黑" contains "几点" and would otherwise be
        // read as a time question.
        rule(IntentType.ASK_LIGHT, "几点天黑", "什么时候天黑", "会刷怪吗", "安全吗", "when does it get dark", "is it safe", "will mobs spawn");
        rule(IntentType.ASK_TIME, "几点", "什么时候了", "现在时间", "天亮了吗", "晚上了吗", "what time", "time is it", "is it night", "is it morning");
        rule(IntentType.ASK_WEATHER, "天气", "下雨", "下雪", "打雷", "会不会下雨", "weather", "is it raining", "is it snowing", "thunder");
        rule(
                IntentType.ASK_POSITION,
                "我们在哪",
                "这是哪",
                "坐标",
                "我们位置",
                "这是哪里",
                "where are we",
                "our position",
                "coordinates",
                "where am i");
        rule(IntentType.ASK_DIMENSION, "哪个维度", "什么世界", "哪个世界", "主世界吗", "下界吗", "which dimension", "what dimension", "which world");
        rule(IntentType.ASK_HEALTH, "你受伤", "你的血", "你血量", "你有伤", "are you hurt", "your health", "are you injured");
        rule(IntentType.ASK_FOOD, "你饿", "你吃过", "你饱", "饿不饿", "are you hungry", "your hunger", "have you eaten");
        rule(
                IntentType.ASK_INVENTORY,
                "我有什么",
                "我的背包",
                "背包里",
                "带了什么",
                "我身上",
                "what am i carrying",
                "my inventory",
                "what do i have");
        rule(IntentType.ASK_BIOME, "什么生物群系", "什么地形", "这是森林吗", "这是沙漠吗", "what biome", "where is this place", "what terrain");
        rule(IntentType.FEED_HINT, "给你吃的", "喂你", "这个给你吃", "吃这个", "拿着吃", "here's food", "eat this", "i brought you food");
        rule(IntentType.HELP, "怎么用", "帮我看看", "你能干嘛", "命令", "教程", "怎么玩", "how do i", "how to use", "what now", "tutorial", "commands");
    }

    private IntentMatcher() {}

    /**
     * matched holds the keyword or the coordinate text that triggered the intent, and is empty for
     * UNKNOWN.
     */
    public record Intent(IntentType type, JsonObject arguments, String matched) {
        public Intent {
            // A null arguments value becomes an empty object, so callers can read properties
            // without a null check.
            arguments = arguments == null ? new JsonObject() : arguments;
        }
    }

    /**
     * Returns UNKNOWN for null, blank or unmatched input. Otherwise it returns the goto result, or
     * the first rule keyword found in the normalized text.
     */
    public static Intent match(String rawText) {
        if (rawText == null || rawText.isBlank()) {
            return new Intent(IntentType.UNKNOWN, new JsonObject(), "");
        }
        String text = normalize(rawText);

        // Coordinates are checked before the keyword rules, so a message with three numbers and a
        // travel word becomes GOTO even if it also contains a rule keyword.
        Intent gotoIntent = matchGoto(text);
        if (gotoIntent != null) {
            return gotoIntent;
        }

        for (Rule rule : RULES) {
            for (String keyword : rule.keywords()) {
                if (contains(text, keyword)) {
                    return new Intent(rule.type(), argumentsFor(rule.type(), text), keyword);
                }
            }
        }
        return new Intent(IntentType.UNKNOWN, new JsonObject(), "");
    }

    /**
     * Needs both a travel word and three numbers. If either is missing it returns null and match
     * falls through to the rules. For example, "坐标" without numbers ends up as ASK_POSITION.
     */
    private static Intent matchGoto(String text) {
        boolean mentionsTravel =
                contains(text, "去")
                        || contains(text, "到")
                        || contains(text, "前往")
                        || contains(text, "坐标")
                        || contains(text, "go to")
                        || contains(text, "travel to")
                        || contains(text, "head to")
                        || contains(text, "move to")
                        || contains(text, "walk to");
        if (!mentionsTravel) {
            return null;
        }
        Matcher matcher = COORDINATES.matcher(text);
        if (!matcher.find()) {
            return null;
        }
        try {
            JsonObject arguments = new JsonObject();
            arguments.addProperty("x", Double.parseDouble(matcher.group(1)));
            arguments.addProperty("y", Double.parseDouble(matcher.group(2)));
            arguments.addProperty("z", Double.parseDouble(matcher.group(3)));
            // The whole coordinate span, not the travel word, is reported as matched.
            return new Intent(IntentType.GOTO, arguments, matcher.group());
        } catch (NumberFormatException exception) {
            return null;
        }
    }

    /**
     * Only the listed types get arguments. Every other type gets an empty object.
     */
    private static JsonObject argumentsFor(IntentType type, String text) {
        return switch (type) {
            case SCOUT -> scoutArguments(text);
            case SEARCH ->
                searchArguments(text);
            case BUILD -> buildArguments(text);
            case LOOK_AROUND -> radiusArguments(text);
            case GUARD_STOP -> actionArguments("stop");
            case BUILD_CANCEL -> actionArguments("cancel");
            case BUILD_UNDO -> actionArguments("undo");
            case DANCE -> actionArguments("play");
            case DANCE_STOP -> actionArguments("stop");
            case MINE -> mineArguments(text);
            default -> new JsonObject();
        };
    }

    /** Material names (Chinese and English) mapped to the block ids used for mining requests. */
    private static final String[][] MINABLE = {
        {"钻石", "diamond"},
        {"铁", "iron"},
        {"青金石", "lapis"},
        {"金", "gold"},
        {"煤", "coal"},
        {"红石", "redstone"},
        {"绿宝石", "emerald"},
        {"铜", "copper"},
        {"圆石", "cobblestone"},
        {"深板岩", "deepslate"},
        {"石头", "stone"},
        {"木头", "oak_log"},
        {"原木", "oak_log"},
        {"沙", "sand"},
        {"泥土", "dirt"},
        {"砂砾", "gravel"},
        {"黑曜石", "obsidian"},
        {"冰", "ice"},
    };

    /**
     * Uses plain String.contains, not the word-bounded contains, and the first MINABLE pair in
     * array order wins. "挖铁" gives "minecraft:iron_ore", "挖点圆石" gives "minecraft:cobblestone", and
     * text naming no material gives "minecraft:stone".
     */
    private static JsonObject mineArguments(String text) {
        JsonObject arguments = new JsonObject();
        String block = "minecraft:stone";
        for (String[] pair : MINABLE) {
            if (text.contains(pair[0]) || text.contains(pair[1])) {
                boolean ore =
                        pair[1].equals("diamond")
                                || pair[1].equals("iron")
                                || pair[1].equals("gold")
                                || pair[1].equals("coal")
                                || pair[1].equals("lapis")
                                || pair[1].equals("redstone")
                                || pair[1].equals("emerald")
                                || pair[1].equals("copper");
                // Only the eight metal or gem materials get the _ore suffix. Others such as ice
                // map straight to their block id.
                block = "minecraft:" + pair[1] + (ore ? "_ore" : "");
                break;
            }
        }
        arguments.addProperty("block", block);
        return arguments;
    }

    private static JsonObject scoutArguments(String text) {
        JsonObject arguments = new JsonObject();
        // A number counts only when a unit follows it, so a bare "scout 30" sets no radius. "scout
        // 100 blocks" is clamped to 64, and "scout 2m" is raised to 4.
        Matcher matcher = Pattern.compile("(\\d{1,3})\\s*(?:格|块|米|blocks?|m\\b)").matcher(text);
        if (matcher.find()) {
            try {
                arguments.addProperty("radius", Math.max(4, Math.min(64, Integer.parseInt(matcher.group(1)))));
            } catch (NumberFormatException ignored) {
            }
        }
        return arguments;
    }

    /**
     * Strips a leading polite prefix, then a leading search verb, then trailing punctuation. "帮我搜索
     * 末影龙" becomes "末影龙". The longer "搜索一下" is listed before "搜索" so that it is removed whole.
     */
    private static JsonObject searchArguments(String text) {
        String query =
                text.replaceAll("(?i)^(请|帮我|帮忙|给我)?\\s*", "")
                        .replaceAll(
                                "(?i)^(搜索一下|搜索|搜一下|搜搜|查一下|查查|查询|维基百科|百科|search for|search|look up|wikipedia)\\s*",
                                "")
                        .replaceAll("[，,。.、!！?？]+$", "")
                        .strip();
        if (query.isBlank()) {
            // If stripping leaves nothing, as with a message of just "search", the whole
            // normalized text is used as the query.
            query = text;
        }
        JsonObject arguments = new JsonObject();
        // The query is capped at 200 characters.
        arguments.addProperty("query", query.substring(0, Math.min(200, query.length())));
        return arguments;
    }

    private static JsonObject actionArguments(String action) {
        JsonObject arguments = new JsonObject();
        arguments.addProperty("action", action);
        return arguments;
    }

    /**
     * For "build a tower 5x10", shape is tower, width 5, height 10, depth falls back to the width,
     * 5, and block defaults to oak planks. Without any number, no size keys are added.
     */
    private static JsonObject buildArguments(String text) {
        JsonObject arguments = new JsonObject();
        arguments.addProperty("action", "construct");
        arguments.addProperty("shape", shapeOf(text));
        Matcher size = BUILD_SIZE.matcher(text);
        if (size.find()) {
            arguments.addProperty("width", clampSize(size.group(1)));
            arguments.addProperty("height", clampSize(size.group(2) == null ? size.group(1) : size.group(2)));
            arguments.addProperty("depth", clampSize(size.group(3) == null ? size.group(1) : size.group(3)));
        }
        arguments.addProperty("block", blockOf(text));
        return arguments;
    }

    /**
     * Limits each dimension to 1 through 48 and falls back to 5 if the text does not parse.
     */
    private static int clampSize(String raw) {
        try {
            return Math.max(1, Math.min(48, Integer.parseInt(raw)));
        } catch (NumberFormatException exception) {
            return 5;
        }
    }

    /**
     * Checks in the order tower, wall, platform, so text naming both a tower and a wall gives
     * "tower". Anything else is "box".
     */
    private static String shapeOf(String text) {
        if (contains(text, "塔") || contains(text, "tower")) {
            return "tower";
        }
        if (contains(text, "墙") || contains(text, "wall")) {
            return "wall";
        }
        if (contains(text, "平台") || contains(text, "platform")) {
            return "platform";
        }
        return "box";
    }

    /**
     * The first pair whose key occurs wins. "石砖" is tested before "砖", so stone bricks are not
     * read as plain bricks, and word boundaries stop "stone" from matching inside "sandstone".
     */
    private static String blockOf(String text) {
        String[][] mapping = {
            {"石头", "minecraft:stone"},
            {"石砖", "minecraft:stone_bricks"},
            {"木头", "minecraft:oak_planks"},
            {"木板", "minecraft:oak_planks"},
            {"玻璃", "minecraft:glass"},
            {"砖", "minecraft:bricks"},
            {"圆石", "minecraft:cobblestone"},
            {"sandstone", "minecraft:sandstone"},
            {"stone", "minecraft:stone"},
            {"glass", "minecraft:glass"},
            {"brick", "minecraft:bricks"},
            {"bricks", "minecraft:bricks"},
            {"wood", "minecraft:oak_planks"},
            {"plank", "minecraft:oak_planks"},
            {"planks", "minecraft:oak_planks"},
        };
        for (String[] pair : mapping) {
            if (contains(text, pair[0])) {
                return pair[1];
            }
        }
        return "minecraft:oak_planks";
    }

    /**
     * The same unit-bound pattern as scouting, but clamped to 1 through 32, so "look around 50
     * blocks" gives 32.
     */
    private static JsonObject radiusArguments(String text) {
        JsonObject arguments = new JsonObject();
        Matcher matcher = Pattern.compile("(\\d{1,3})\\s*(?:格|块|米|blocks?|m\\b)").matcher(text);
        if (matcher.find()) {
            try {
                arguments.addProperty("radius", Math.max(1, Math.min(32, Integer.parseInt(matcher.group(1)))));
            } catch (NumberFormatException ignored) {
            }
        }
        return arguments;
    }

    /**
     * Lowercases with the root locale, maps fullwidth forms to ASCII, drops apostrophes, and turns
     * other punctuation into spaces. Letters, digits, spaces, hyphens, dots and commas are kept.
     */
    static String normalize(String text) {
        StringBuilder builder = new StringBuilder(text.length());
        for (char character : text.toLowerCase(Locale.ROOT).toCharArray()) {
            // Fullwidth ASCII sits at a fixed offset of 0xFEE0, so "１" becomes "1" and "，" becomes
            // ",". Fullwidth punctuation is kept as its ASCII form here, not replaced by a space.
            if (character >= 0xFF01 && character <= 0xFF5E) {
                builder.append((char) (character - 0xFEE0));
            } else if (character == 0x3000) {
                builder.append(' ');
            } else if (character == '\'' || character == '’') {
                continue;
            } else if (Character.isLetterOrDigit(character) || character == ' ' || character == '-' || character == '.' || character == ',') {
                builder.append(character);
            } else {
                builder.append(' ');
            }
        }
        // Collapsing whitespace runs lets a multi-word keyword match however many spaces or
        // stripped symbols separate its words.
        return builder.toString().replaceAll("\\s+", " ").strip();
    }

    /**
     * Returns false for a null or empty keyword, or one that normalizes to nothing.
     */
    static boolean contains(String haystack, String keyword) {
        if (keyword == null || keyword.isEmpty()) {
            return false;
        }
        String needle = normalize(keyword);
        if (needle.isEmpty()) {
            return false;
        }
        // Chinese text has no spaces between words, so non-ASCII needles use plain substring
        // search.
        boolean ascii = needle.chars().allMatch(value -> value < 128);
        if (!ascii) {
            return haystack.contains(needle);
        }
        // ASCII needles need word boundaries on both sides, so "hi" does not fire inside "this".
        // The pattern is compiled on every call.
        return Pattern.compile("\\b" + Pattern.quote(needle) + "\\b").matcher(haystack).find();
    }

    /**
     * Ties one intent type to the keywords that select it.
     */
    private record Rule(IntentType type, String[] keywords) {}

    private static void rule(IntentType type, String... keywords) {
        RULES.add(new Rule(type, keywords));
    }
}
