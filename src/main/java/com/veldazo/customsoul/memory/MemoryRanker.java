/*
 * Scores memories against a query with no game dependencies. tokenize turns text into a set of
 * lowercase tokens, hits counts substring matches of those tokens in a memory's key and value, and
 * weight turns optional metadata into an importance-times-recency factor. rank combines hits and
 * weight into one score, sorts the results and truncates them. Every method is static and shares
 * no state, and rank expects tokens from tokenize so their case matches the lowercased text that
 * hits searches.
 */
package com.veldazo.customsoul.memory;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

/**
 * 记忆检索排序的纯逻辑（无 Minecraft 依赖，便于单测）。
 *
 * 用关键词重叠命中 + 简单时间衰减打分，取 top-N。
 */
public final class MemoryRanker {

    /**
     * Converts an age in milliseconds into fractional days for the decay curve.
     */
    private static final long MILLIS_PER_DAY = 86_400_000L;

    /** 时间衰减的下限，防止太久远的记忆被完全丢弃。 */
    private static final double DECAY_FLOOR = 0.35;

    private MemoryRanker() {
    }

    /**
     * One ranked row: hits is the raw value from hits, and score is weight times the relevance
     * factor computed in rank.
     */
    public record Scored(String key, String value, double score, int hits) {
    }

    /** CJK 表意字按相邻 2-gram 切分（单独一个字时保留单字）；ASCII 字母数字按 2+ 字符的单词。 */
    public static Set<String> tokenize(String text) {
        // A LinkedHashSet keeps first-seen order and drops duplicates, so a word repeated in the
        // query counts only once in hits.
        Set<String> out = new LinkedHashSet<>();
        if (text == null || text.isBlank()) return out;
        String lower = text.toLowerCase(Locale.ROOT);
        StringBuilder buf = new StringBuilder();
        StringBuilder cjk = new StringBuilder();
        // ASCII letters and digits build the word buffer and ideographs build the CJK buffer;
        // starting either kind flushes the other, and any other character ends both. For example,
        // "ab猫狗 x" yields "ab" and "猫狗", while "x" is dropped for being one character.
        for (int i = 0; i < lower.length(); i++) {
            char c = lower.charAt(i);
            if (c < 128 && Character.isLetterOrDigit(c)) {
                flushCjk(cjk, out);
                buf.append(c);
                continue;
            }
            if (Character.isIdeographic(c)) {
                flushWord(buf, out);
                cjk.append(c);
                continue;
            }
            flushWord(buf, out);
            flushCjk(cjk, out);
        }
        // Flushes the run that reaches the end of the text, which no separator closed.
        flushWord(buf, out);
        flushCjk(cjk, out);
        return out;
    }

    private static void flushWord(StringBuilder buf, Set<String> out) {
        // Single ASCII characters are discarded as too unspecific.
        if (buf.length() >= 2) {
            out.add(buf.toString());
        }
        buf.setLength(0);
    }

    private static void flushCjk(StringBuilder buf, Set<String> out) {
        // An isolated ideograph is kept on its own, while longer runs give overlapping pairs, so
        // "记忆检索" gives "记忆", "忆检" and "检索". An empty buffer adds nothing.
        if (buf.length() == 1) {
            out.add(buf.toString());
        } else {
            for (int i = 0; i + 1 < buf.length(); i++) {
                out.add(buf.substring(i, i + 2));
            }
        }
        buf.setLength(0);
    }

    /** 命中：value 命中 2 分 + key 命中 1 分；用简单相交计数。 */
    public static int hits(String key, String value, Set<String> queryTokens) {
        if (queryTokens.isEmpty()) return 0;
        String k = key == null ? "" : key.toLowerCase(Locale.ROOT);
        String v = value == null ? "" : value.toLowerCase(Locale.ROOT);
        int score = 0;
        for (String t : queryTokens) {
            // Matching is substring containment, so each token adds at most 3 points. For tokens
            // {"ab","cd"}, a value containing "ab" and a key containing both give 2+1+1=4.
            if (v.contains(t)) score += 2;
            if (k.contains(t)) score += 1;
        }
        return score;
    }

    /** now 可用 System.currentTimeMillis；记忆寿命越长越容易衰减，但 floor 以下不掉。 */
    public static double weight(MemoryMeta meta, long nowMs, int decayDays) {
        // With null metadata, importance 3 gives a factor of 1.0 and decay stays 1.0.
        int imp = meta == null ? 3 : meta.importance();
        double importance = 0.55 + imp * 0.15; // 1→0.7, 5→1.3
        long last = meta == null ? 0L : meta.referenceAt();
        double decay = 1.0;
        // A non-positive reference time disables decay. Future times clamp to 0 days, and
        // decayDays below 1 counts as 1. At an age of exactly decayDays, raw=e^-1≈0.368 and
        // decay≈0.35+0.65*0.368≈0.589.
        if (last > 0) {
            double days = Math.max(0.0, (nowMs - last) / (double) MILLIS_PER_DAY);
            double scaleDays = Math.max(1, decayDays);
            double raw = Math.exp(-days / scaleDays);
            decay = DECAY_FLOOR + (1.0 - DECAY_FLOOR) * raw;
        }
        // The discount is applied after the floor, so temporary memories can fall below 0.35.
        if (meta != null && meta.category() == MemoryCategory.TEMPORARY) {
            decay *= 0.6; // 临时记忆权重打折。
        }
        return importance * decay;
    }

    /**
     * 对一组记忆按 query 打分并取 top-N。
     *
     * @param all 记忆 key 到文本的映射
     * @param metaLookup 按 key 查元数据，可为 null
     * @param queryTokens tokenize(query)
     * @param nowMs 当前毫秒
     * @param decayDays 衰减天数
     * @param topN 至多返回几条
     * @return 按得分降序的列表，可能比 topN 短
     */
    public static List<Scored> rank(
        Map<String, String> all,
        Function<String, MemoryMeta> metaLookup,
        Set<String> queryTokens,
        long nowMs,
        int decayDays,
        int topN
    ) {
        List<Scored> out = new ArrayList<>();
        // Empty or null input, or a non-positive topN, returns an empty list; queryTokens itself
        // must be non-null.
        if (all == null || all.isEmpty() || topN <= 0) return out;

        // query 没有 token 时不过滤，全部按权重排序。
        boolean filterNonHit = !queryTokens.isEmpty();

        for (Map.Entry<String, String> e : all.entrySet()) {
            String key = e.getKey();
            String value = e.getValue() == null ? "" : e.getValue();
            int hit = hits(key, value, queryTokens);
            if (filterNonHit && hit <= 0) continue;
            double relevance = hit;
            // Each token can contribute at most 3 hits, so dividing by size*3 maps the hits to
            // 0..1. With 2 tokens and 4 hits, qScore≈0.667 and the factor≈0.783. With no tokens,
            // every factor is 0.35, so ordering comes from weight alone.
            double qScore = Math.min(1.0, relevance / Math.max(1, queryTokens.size() * 3));
            MemoryMeta meta = metaLookup == null ? null : metaLookup.apply(key);
            double score = weight(meta, nowMs, decayDays)
                // 相关度占 0.65，其余 0.35 为保底，保证命中少的记忆仍按时间权重排序。
                * (0.35 + 0.65 * qScore);
            out.add(new Scored(key, value, score, hit));
        }
        // Equal scores are ordered by ascending key, so the output order does not depend on map
        // iteration.
        out.sort(Comparator.comparingDouble(Scored::score).reversed().thenComparing(Scored::key));
        // Copies the sublist so the caller gets an independent list, not a view of the full one.
        if (out.size() > topN) out = new ArrayList<>(out.subList(0, topN));
        return out;
    }
}
