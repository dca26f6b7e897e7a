/*
 * Fits a chat message array into a rough token budget before it goes to a model. trim splits the
 * array into the leading system messages, a middle history, and a tail that starts at the last
 * user message. Only the history is changed. It is grouped into turns by groupIntoTurns and costed
 * with estimate, and older kept turns pass through shorten, which picks the reasoning, text or
 * image helper by role. Changed messages are deep copies, so the caller's message objects are left
 * as they were, and Result reports how many messages were dropped or shortened.
 */
package com.veldazo.customsoul.brain;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 把对话历史裁剪到模型上下文窗口之内。
 *
 * <p>系统提示与最后一条用户消息原样保留，其余历史按轮处理：
 *
 * <ol>
 *   <li>较早轮次里的截屏换成占位文本；</li>
 *   <li>较早轮次里的工具输出与助手回复被截短，助手的推理字段被摘掉；</li>
 *   <li>超出预算的较早轮次整组丢弃——一轮以 user 消息为边界，工具调用和它的结果不会被拆开。</li>
 * </ol>
 */
public final class ContextTrimmer {
	/**
	 * Number of newest history turns that are kept whole whatever their cost and are never
	 * shortened.
	 */
	private static final int KEEP_TURNS = 2;
	/**
	 * Whole-window budget; the history gets whatever the system messages and tail leave over, with
	 * a floor of 512.
	 */
	private static final int WINDOW_BUDGET_TOKENS = 6_000;
	private static final int TOOL_OUTPUT_LIMIT = 320;
	private static final int ASSISTANT_LIMIT = 800;
	/**
	 * estimate charges one token for a character in the CJK range and a quarter token for any
	 * other, so 40 Latin characters cost about 10 tokens.
	 */
	private static final double TOKENS_PER_CJK_CHAR = 1.0;
	private static final double TOKENS_PER_LATIN_CHAR = 0.25;
	private static final String TOOL_CUT = "…[truncated to save context]";
	private static final String ASSISTANT_CUT = "…[earlier reply truncated]";
	private static final String IMAGE_PLACEHOLDER = "[earlier screenshot omitted]";

	private ContextTrimmer() {
	}

	/**
	 * droppedMessages counts messages, not turns; shortenedMessages counts messages replaced by a
	 * modified copy; trimmed is true when either count is positive.
	 */
	public record Result(JsonArray messages, int droppedMessages, int shortenedMessages, boolean trimmed) {
	}

	public static Result trim(JsonArray messages) {
		if (messages == null || messages.isEmpty()) {
			return new Result(new JsonArray(), 0, 0, false);
		}
		// 开头连续的系统提示整段原样保留。
		int systemEnd = 0;
		// Only a contiguous prefix counts here; a system message that appears later stays inside
		// the history.
		while (systemEnd < messages.size() && isRole(messages.get(systemEnd), "system")) {
			systemEnd++;
		}
		// 最后一条用户消息是本轮的真实输入，连同其后的消息一起原样保留。
		int tailStart = messages.size();
		// The search stops at systemEnd so a system message is never taken as the tail; with no
		// user message, tailStart stays at size, the tail is empty and everything after the prefix
		// becomes history.
		for (int i = messages.size() - 1; i >= systemEnd; i--) {
			if (isRole(messages.get(i), "user")) {
				tailStart = i;
				break;
			}
		}

		List<JsonElement> system = slice(messages, 0, systemEnd);
		List<JsonElement> history = slice(messages, systemEnd, tailStart);
		List<JsonElement> tail = slice(messages, tailStart, messages.size());

		int fixedCost = estimate(system) + estimate(tail);
		// Example: a fixed cost of 5,800 leaves 200, which is raised to 512; a fixed cost of 7,000
		// also gives 512, so history keeps some room even when system and tail overflow the
		// window.
		int historyBudget = Math.max(512, WINDOW_BUDGET_TOKENS - fixedCost);

		// 按轮分组：以每条 user 消息为边界，工具调用与结果留在同一组。
		List<List<JsonElement>> turns = groupIntoTurns(history);
		List<List<JsonElement>> kept = new ArrayList<>();
		int used = 0;
		int dropped = 0;
		// 从最新往最老累加；最近的 KEEP_TURNS 轮总是保留，更老的轮次放不进预算就丢弃。
		for (int i = turns.size() - 1; i >= 0; i--) {
			List<JsonElement> turn = turns.get(i);
			int cost = estimate(turn);
			// With 5 turns, only i=4 and i=3 count as recent.
			boolean recent = turns.size() - i <= KEEP_TURNS;
			// A turn that does not fit is skipped without stopping the loop, so a smaller, older
			// turn may still fit into the remaining budget.
			if (!recent && used + cost > historyBudget) {
				dropped += turn.size();
				continue;
			}
			// Inserting at the front restores chronological order, because the loop walks from
			// newest to oldest.
			kept.add(0, turn);
			used += cost;
		}

		JsonArray out = new JsonArray();
		system.forEach(out::add);
		int shortened = 0;
		// Indexed over kept turns: with 4 kept turns, the first 2 are shortened and the last 2
		// pass through untouched.
		int firstRecentTurn = Math.max(0, kept.size() - KEEP_TURNS);
		for (int t = 0; t < kept.size(); t++) {
			boolean old = t < firstRecentTurn;
			for (JsonElement message : kept.get(t)) {
				JsonElement processed = old ? shorten(message) : message;
				// Identity comparison is enough because every helper returns the same object when
				// nothing changed and a fresh copy otherwise.
				if (processed != message) {
					shortened++;
				}
				out.add(processed);
			}
		}
		tail.forEach(out::add);
		boolean trimmed = dropped > 0 || shortened > 0;
		return new Result(out, dropped, shortened, trimmed);
	}

	private static List<List<JsonElement>> groupIntoTurns(List<JsonElement> history) {
		List<List<JsonElement>> turns = new ArrayList<>();
		List<JsonElement> current = null;
		for (JsonElement message : history) {
			// 一条 user 消息开启新的一轮；工具消息永远跟着它的调用方走。
			if (isRole(message, "user") || current == null) {
				current = new ArrayList<>();
				turns.add(current);
			}
			current.add(message);
		}
		return turns;
	}

	private static JsonElement shorten(JsonElement element) {
		if (!element.isJsonObject()) {
			return element;
		}
		JsonObject message = element.getAsJsonObject();
		String role = role(message);
		if ("tool".equals(role)) {
			return shortenText(message, "content", TOOL_OUTPUT_LIMIT, TOOL_CUT);
		}
		if ("assistant".equals(role)) {
			message = stripReasoning(message);
			return shortenText(message, "content", ASSISTANT_LIMIT, ASSISTANT_CUT);
		}
		// User, system and role-less messages keep their text; only image parts in array content
		// are replaced.
		return replaceImages(message);
	}

	/**
	 * 把旧轮次里的推理记录（{@code reasoning} 与 {@code reasoning_content} 字段）摘掉。
	 * 只用于历史消息，当前轮的推理不会经过这里。
	 */
	private static JsonObject stripReasoning(JsonObject message) {
		if (!message.has("reasoning") && !message.has("reasoning_content")) {
			return message;
		}
		// The copy keeps the caller's object unchanged and gives trim a new reference to count as
		// shortened.
		JsonObject copy = message.deepCopy();
		copy.remove("reasoning");
		copy.remove("reasoning_content");
		return copy;
	}

	private static JsonElement shortenText(JsonObject message, String field, int limit, String suffix) {
		if (!message.has(field)) {
			return message;
		}
		JsonElement content = message.get(field);
		if (!content.isJsonPrimitive() || !content.getAsJsonPrimitive().isString()) {
			// 分段内容按原样放行，避免把图片块当字符串吞掉。
			return message;
		}
		String text = content.getAsString();
		// Example: a 1,000-character assistant reply becomes its first 800 characters followed by
		// ASSISTANT_CUT.
		if (text.length() <= limit) {
			return message;
		}
		JsonObject copy = message.deepCopy();
		copy.addProperty(field, text.substring(0, limit) + suffix);
		return copy;
	}

	private static JsonElement replaceImages(JsonObject message) {
		// Images can only sit in array (multi-part) content, so string content returns unchanged.
		if (!message.has("content") || !message.get("content").isJsonArray()) {
			return message;
		}
		JsonArray parts = message.getAsJsonArray("content");
		boolean hadImage = false;
		// This first scan avoids a copy when no image is present, which keeps identity and stops
		// the message from being counted as shortened.
		for (JsonElement part : parts) {
			if (part.isJsonObject() && "image_url".equals(typeOf(part.getAsJsonObject()))) {
				hadImage = true;
				break;
			}
		}
		if (!hadImage) {
			return message;
		}
		JsonObject copy = message.deepCopy();
		JsonArray rebuilt = new JsonArray();
		for (JsonElement part : copy.getAsJsonArray("content")) {
			if (part.isJsonObject() && "image_url".equals(typeOf(part.getAsJsonObject()))) {
				JsonObject note = new JsonObject();
				note.addProperty("type", "text");
				note.addProperty("text", IMAGE_PLACEHOLDER);
				rebuilt.add(note);
			} else {
				rebuilt.add(part);
			}
		}
		copy.add("content", rebuilt);
		return copy;
	}

	private static String typeOf(JsonObject part) {
		// A missing or non-primitive type yields "", which matches no part type.
		return part.has("type") && part.get("type").isJsonPrimitive() ? part.get("type").getAsString() : "";
	}

	public static int estimate(JsonElement element) {
		if (element == null) {
			return 0;
		}
		// The serialized JSON is measured, so keys, quotes and escapes add to the cost as well as
		// the text.
		String text = element.toString();
		int cjk = 0;
		int other = 0;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c >= 0x2E80 && c <= 0x9FFF) {
				cjk++;
			} else {
				other++;
			}
		}
		// Example: 3 CJK characters and 10 others give 3 + 2.5 = 5.5, rounded up to 6.
		return (int) Math.ceil(cjk * TOKENS_PER_CJK_CHAR + other * TOKENS_PER_LATIN_CHAR);
	}

	public static int estimate(List<JsonElement> messages) {
		int sum = 0;
		for (JsonElement message : messages) {
			sum += estimate(message);
		}
		return sum;
	}

	private static List<JsonElement> slice(JsonArray source, int from, int until) {
		List<JsonElement> out = new ArrayList<>();
		for (int i = from; i < until && i < source.size(); i++) {
			out.add(source.get(i));
		}
		return out;
	}

	private static boolean isRole(JsonElement element, String expected) {
		return expected.equals(role(element));
	}

	private static boolean isToolMessage(JsonElement element) {
		return "tool".equals(role(element));
	}

	private static String role(JsonElement element) {
		if (element == null || !element.isJsonObject()) {
			return "";
		}
		JsonObject object = element.getAsJsonObject();
		// A missing or non-primitive role gives "", so such a message matches no role check and
		// never starts a turn.
		return object.has("role") && object.get("role").isJsonPrimitive() ? object.get("role").getAsString() : "";
	}
}
