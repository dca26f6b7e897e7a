/*
 * Cuts a large tool list down for one chat message. Lists of up to twelve tools are copied whole.
 * Longer lists keep only tools whose lowercased name contains a core fragment or a fragment
 * unlocked by the message. unlockedFragments runs each compiled pattern against the message and
 * gathers the fragments of each group that matches, and select filters tool names through isCore
 * and matches. If the filter keeps nothing, the whole list is sent instead.
 */
package com.veldazo.customsoul.brain;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/** Selects the smallest tool set that keeps common Soul actions available. */
public final class ToolSelector {

    /** Tool sets up to this size are sent unchanged. */
    private static final int PASS_THROUGH_LIMIT = 12;

    /** Name fragments whose tools are always kept. */
    private static final String[] CORE_FRAGMENTS = {
            "look_around", "follow", "come", "wait", "goto", "dance",
            "collect", "tend", "guard"
    };

    /** Message patterns paired with the tool-name fragments they unlock. */
    private static final Object[][] INTENT_GROUPS = {
            {"建造|建筑|盖|房子|搭|修|图纸|build|construct|place", new String[] {"build", "construct"}},
            {"挖|采|矿|砍|撸|破坏|拆|mine|dig|break", new String[] {"mine"}},
            {"种|收|耕|农|浇|割|harvest|plant|farm", new String[] {"harvest"}},
            {"捡|拾|拾取|收起来|掉落|collect|pick", new String[] {"collect"}},
            {"打|攻|杀|击|战斗|保护|守|attack|fight|kill|guard", new String[] {"attack", "guard"}},
            {"看看|周围|附近|探|侦察|找找|scout|explore|survey", new String[] {"scout", "look"}},
            {"搜索|搜一下|查一下|查查|百科|维基|资料|search|look up|wikipedia", new String[] {"search"}},
            {"照亮|点亮|火把|灯|照顾|照看|light|torch|tend", new String[] {"light", "tend"}},
            {"跳|舞|唱|音乐|表演|dance|sing|music", new String[] {"dance"}},
            {"跨维度|下界|地狱|末地|dimension|nether|end", new String[] {"dimension"}}
    };

    /** Compiled patterns, index-aligned with INTENT_GROUPS. */
    private static final List<Pattern> INTENT_PATTERNS = new ArrayList<>();

    static {
        // Runs after INTENT_GROUPS is set, as that field is declared first, and fills the list in
        // row order so an index here names the same row there.
        for (Object[] group : INTENT_GROUPS) {
            INTENT_PATTERNS.add(Pattern.compile((String) group[0], Pattern.CASE_INSENSITIVE));
        }
    }

    private ToolSelector() {
        // Static utility.
    }

    /** The selected tool set and its size relative to the original set. */
    public record Result(JsonArray tools, int total, int sent) {

        /** Whether the selection reduced the request. */
        public boolean trimmed() {
            // Example: 20 tools cut to 7 gives true; the pass-through and fall-back paths set sent
            // equal to total, so they give false.
            return sent < total;
        }
    }

    /** Keeps the full set when it is already small enough, otherwise selects by intent. */
    public static Result select(JsonArray tools, String message) {
        // Null or empty input yields an empty array with both counts zero.
        if (tools == null || tools.isEmpty()) {
            return new Result(new JsonArray(), 0, 0);
        }
        if (tools.size() <= PASS_THROUGH_LIMIT) {
            // Returned as a copy, so callers can change the result without touching the input.
            return new Result(tools.deepCopy(), tools.size(), tools.size());
        }
        List<String> unlocked = unlockedFragments(message);
        JsonArray selected = new JsonArray();
        for (JsonElement element : tools) {
            String name = toolName(element);
            // Tools with no readable name are dropped from a trimmed set.
            if (name.isEmpty()) {
                continue;
            }
            // Matching is by substring. Example: for "build me a house" the unlocked fragments are
            // build and construct, so build_structure is kept, goto_position stays as core, and
            // mine_block is left out.
            if (isCore(name) || matches(name, unlocked)) {
                selected.add(element.deepCopy());
            }
        }
        if (selected.isEmpty()) {
            // Nothing matched, so the full list goes out rather than an empty one.
            return new Result(tools.deepCopy(), tools.size(), tools.size());
        }
        return new Result(selected, tools.size(), selected.size());
    }

    /** The fragments unlocked by the message. */
    public static List<String> unlockedFragments(String message) {
        List<String> fragments = new ArrayList<>();
        if (message == null || message.isBlank()) {
            return fragments;
        }
        // Lowercased before matching; a fragment already gathered is not added twice, and the list
        // follows row order.
        String text = message.toLowerCase(Locale.ROOT);
        for (int index = 0; index < INTENT_GROUPS.length; index++) {
            if (INTENT_PATTERNS.get(index).matcher(text).find()) {
                String[] group = (String[]) INTENT_GROUPS[index][1];
                for (String fragment : group) {
                    if (!fragments.contains(fragment)) {
                        fragments.add(fragment);
                    }
                }
            }
        }
        return fragments;
    }

    /**
     * True when the name contains any core fragment, so such tools survive trimming whatever the
     * message says.
     */
    static boolean isCore(String toolName) {
        for (String fragment : CORE_FRAGMENTS) {
            if (toolName.contains(fragment)) {
                return true;
            }
        }
        return false;
    }

    private static boolean matches(String toolName, List<String> fragments) {
        for (String fragment : fragments) {
            if (toolName.contains(fragment)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Prefers the nested function.name of function-calling tool schemas and falls back to a
     * top-level name, lowercased so fragment checks ignore case; anything else gives an empty
     * string.
     */
    private static String toolName(JsonElement element) {
        if (element == null || !element.isJsonObject()) {
            return "";
        }
        JsonObject tool = element.getAsJsonObject();
        if (tool.has("function") && tool.get("function").isJsonObject()) {
            JsonObject function = tool.getAsJsonObject("function");
            if (function.has("name") && function.get("name").isJsonPrimitive()) {
                return function.get("name").getAsString().toLowerCase(Locale.ROOT);
            }
        }
        if (tool.has("name") && tool.get("name").isJsonPrimitive()) {
            return tool.get("name").getAsString().toLowerCase(Locale.ROOT);
        }
        return "";
    }
}
