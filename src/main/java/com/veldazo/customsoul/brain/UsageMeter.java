/*
 * Counts tokens spent on chat requests. chat reads a response's usage object, derives a missing
 * side from total_tokens, and estimates whatever is still missing from the request body or output
 * text. record adds the result to process-wide counters, split by whether any part was estimated.
 * snapshot reads those counters and reset zeroes them.
 */
package com.veldazo.customsoul.brain;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.LongAdder;

/** Token usage accounting for chat requests. */
public final class UsageMeter {

    /** A conservative local estimate: most CJK characters consume at least one token. */
    private static final double TOKENS_PER_CJK = 1.0;

    /** Latin prose usually averages around four characters per token. */
    private static final double TOKENS_PER_LATIN = 0.25;

    /**
     * Process-wide totals; LongAdder lets concurrent record calls add without locking.
     */
    private static final LongAdder INPUT = new LongAdder();

    private static final LongAdder OUTPUT = new LongAdder();

    private static final LongAdder ESTIMATED_REQUESTS = new LongAdder();

    private static final LongAdder MEASURED_REQUESTS = new LongAdder();

    private UsageMeter() {
        // Static utility.
    }

    /** The token split charged for one chat completion. */
    public record ChatUsage(int inputTokens, int outputTokens, boolean estimated) {

        public int total() {
            return inputTokens + outputTokens;
        }
    }

    /** A view of the in-process token ledger. */
    public record Snapshot(long inputTokens, long outputTokens, long measuredRequests, long estimatedRequests) {

        public long total() {
            return inputTokens + outputTokens;
        }

        public boolean hasData() {
            return measuredRequests + estimatedRequests > 0;
        }
    }

    /** Reads provider usage when present, then fills only the missing side from local text. */
    public static ChatUsage chat(String responseBody, String requestBody, String outputText) {
        Integer input = null;
        Integer output = null;
        try {
            // A body that is not a JSON object throws here and leaves both sides null, so both get
            // estimated.
            JsonObject root = JsonParser.parseString(responseBody).getAsJsonObject();
            if (root.has("usage") && root.get("usage").isJsonObject()) {
                JsonObject usage = root.getAsJsonObject("usage");
                // Accepts both naming schemes, trying the prompt and completion names first.
                input = number(usage, "prompt_tokens", "input_tokens");
                output = number(usage, "completion_tokens", "output_tokens");
                Integer total = number(usage, "total_tokens");
                // Example: total 120 and completion 20 with no prompt field gives input 100; a
                // value derived this way still counts as measured.
                if (input == null && total != null && output != null) {
                    input = Math.max(0, total - output);
                }
                if (output == null && total != null && input != null) {
                    output = Math.max(0, total - input);
                }
            }
        } catch (Exception ignored) {
            // Unparseable bodies fall back to local estimates.
        }
        // One estimated side is enough to mark the whole usage as estimated.
        boolean estimated = input == null || output == null;
        if (input == null) {
            input = estimate(requestBody);
        }
        if (output == null) {
            output = estimate(outputText);
        }
        return new ChatUsage(Math.max(0, input), Math.max(0, output), estimated);
    }

    public static void record(ChatUsage usage) {
        if (usage == null) {
            return;
        }
        INPUT.add(usage.inputTokens());
        OUTPUT.add(usage.outputTokens());
        if (usage.estimated()) {
            ESTIMATED_REQUESTS.increment();
        } else {
            MEASURED_REQUESTS.increment();
        }
    }

    public static Snapshot snapshot() {
        // Each counter is summed on its own, so a record running at the same time can show in some
        // fields and not yet in others.
        return new Snapshot(INPUT.sum(), OUTPUT.sum(), MEASURED_REQUESTS.sum(), ESTIMATED_REQUESTS.sum());
    }

    public static void reset() {
        INPUT.reset();
        OUTPUT.reset();
        MEASURED_REQUESTS.reset();
        ESTIMATED_REQUESTS.reset();
    }

    /**
     * Chars from U+2E80 to U+9FFF cost one token each and other non-whitespace chars a quarter,
     * rounded up; example: "hello world" has 10 such chars, 2.5, so 3.
     */
    public static int estimate(String text) {
        if (text == null || text.isBlank()) {
            return 0;
        }
        int cjk = 0;
        int latin = 0;
        // Counts UTF-16 chars, so a character outside the Basic Multilingual Plane counts as two.
        for (int index = 0; index < text.length(); index++) {
            char value = text.charAt(index);
            if (value >= 0x2e80 && value <= 0x9fff) {
                cjk++;
            } else if (!Character.isWhitespace(value)) {
                latin++;
            }
        }
        return (int) Math.ceil(cjk * TOKENS_PER_CJK + latin * TOKENS_PER_LATIN);
    }

    public static int estimateBytes(String text) {
        if (text == null || text.isBlank()) {
            return 0;
        }
        // A quarter of the UTF-8 byte length, rounded up and at least 1 for non-blank text;
        // example: five ASCII bytes give (5 + 3) / 4 = 2.
        return Math.max(1, (text.getBytes(StandardCharsets.UTF_8).length + 3) / 4);
    }

    /**
     * Returns the first listed field that is a primitive readable as an int, clamped to zero or
     * more; a field that fails to convert is skipped, and null means no name gave a value.
     */
    private static Integer number(JsonObject object, String... names) {
        for (String name : names) {
            if (!object.has(name)) {
                continue;
            }
            JsonElement value = object.get(name);
            if (value == null || value.isJsonNull() || !value.isJsonPrimitive()) {
                continue;
            }
            try {
                return Math.max(0, value.getAsInt());
            } catch (Exception ignored) {
                // Try the next known field name.
            }
        }
        return null;
    }
}
