/*
 * Scans one chat exchange with fixed regular expressions and stores up to three candidate memories
 * per scan in MemoryRepository, with no AI call. maybeRemember first checks the config switch and
 * a per-player, per-agent cooldown. It then gets candidates from extractCandidates, where the user
 * text is scanned before the reply. It drops any whose normalized text already exists, writes the
 * rest and starts the cooldown only if something was written. Candidates are deduplicated by
 * normalize, both within one scan and against stored memories.
 */
package com.veldazo.customsoul.memory;

import com.veldazo.customsoul.config.CustomSoulConfig;
import com.veldazo.customsoul.entity.AgentEntity;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import net.minecraft.server.level.ServerPlayer;

/**
 * 全自动的长期记忆写入器。仅在开启 {@code memory.autoWrite} 后才启用，
 * 针对明确的记忆信号进行保守匹配，并受每个 玩家 + Soul 的写入冷却时间限制。
 */
public final class MemoryAutoWriter {
    /** 每个 玩家 + Soul 的最近一次自动写入时间戳(毫秒)，用于限流。 */
    private static final Map<String, Long> LAST_WRITE = new ConcurrentHashMap<>();

    /** 每次扫描最多提取/写入的记忆条数。 */
    private static final int MAX_MEMORIES_PER_SCAN = 3;

    /**
     * Splits on full-width and ASCII sentence ends, semicolons and newlines, but not on commas. A
     * clause joined by a comma stays in the same sentence.
     */
    private static final Pattern SENTENCE_SPLIT =
        Pattern.compile("[。！？!?;；\\n]+");
    /**
     * Anchored to the whole sentence. Group 1 is the text after the cue. "Remember that my base is
     * at spawn" yields "my base is at spawn", because the longer "remember that" is tried first.
     */
    private static final Pattern EXPLICIT =
        Pattern.compile("^(?:请记住|记住|remember that|remember)\\s*[:：,，]?\\s*(.+)$", Pattern.CASE_INSENSITIVE);
    private static final Pattern PREFERENCE = Pattern.compile(
        "(?:我|玩家)\\s*(?:最)?(?:喜欢|不喜欢|偏好|讨厌)|\\b(?:i|player)\\s+(?:like|love|prefer|dislike|hate)\\b",
        Pattern.CASE_INSENSITIVE);
    private static final Pattern PLACE = Pattern.compile(
        "(?:基地|家|矿洞|村庄|传送点|坐标).*(?:在|位于)|(?:在|位于).*(?:坐标|基地|家|矿洞|村庄)|\\b(?:base|home|mine|village|location|coordinates?)\\b",
        Pattern.CASE_INSENSITIVE);
    private static final Pattern PLAN = Pattern.compile(
        "(?:计划|约定|答应|准备|之后要|明天要)|\\b(?:plan|promise|will|going to)\\b",
        Pattern.CASE_INSENSITIVE);
    private static final Pattern TEMPORARY = Pattern.compile(
        "(?:今天|明天|今晚|暂时|这次|当前)|\\b(?:today|tomorrow|tonight|temporary|currently)\\b",
        Pattern.CASE_INSENSITIVE);
    private static final Pattern FACT = Pattern.compile(
        "(?:我是|我叫|我的|玩家是|玩家叫)|\\b(?:i am|i'm|my |player is|player's)\\b",
        Pattern.CASE_INSENSITIVE);

    private MemoryAutoWriter() {
    }

    /**
     * 扫描一段对话并持久化保守候选记忆(这里并不调用 AI)。
     */
    public static void maybeRemember(ServerPlayer owner, AgentEntity agent, String userMessage, String modelReply) {
        if (!CustomSoulConfig.get().memory.autoWrite || userMessage == null) {
            return;
        }
        // The key joins the owner UUID and the agent instance id with a colon. Each player and
        // agent pair has its own cooldown.
        String throttleKey = owner.m_20148_() + ":" + agent.getInstanceId();
        long now = System.currentTimeMillis();
        // The setting is in seconds. A pair with no entry uses 0 as its last write time, so its
        // first scan is never throttled.
        long cooldown = CustomSoulConfig.get().memory.autoWriteMinIntervalSeconds * 1000L;
        if (now - LAST_WRITE.getOrDefault(throttleKey, 0L) < cooldown) {
            return;
        }

        List<Candidate> candidates = extractCandidates(userMessage, modelReply);
        if (candidates.isEmpty()) {
            return;
        }

        // 收集已有记忆的归一化内容，用于去重。
        MemoryRepository repository = MemoryRepository.get(owner.m_20194_(), owner.m_20148_());
        // The seen set starts with normalized stored contents. seen.add then returns false for
        // both stored duplicates and repeats within this batch.
        Set<String> seen = repository.list(agent.getInstanceId()).stream()
            .map(entry -> normalize(entry.content()))
            .collect(Collectors.toSet());

        int written = 0;
        for (Candidate candidate : candidates) {
            if (written >= MAX_MEMORIES_PER_SCAN || candidate.content().isBlank()) {
                continue;
            }
            String normalized = normalize(candidate.content());
            if (!seen.add(normalized)) {
                continue; // 已在已有/本批次条目中出现
            }
            repository.add(agent.getInstanceId(), candidate.category(), candidate.content(), candidate.importance());
            written++;
        }
        // A scan that writes nothing leaves the timestamp alone, so it does not start a cooldown.
        if (written > 0) {
            LAST_WRITE.put(throttleKey, now);
        }
    }

    /**
     * 从用户消息与回复中提取最多 3 条去重后的记忆候选。
     */
    public static List<Candidate> extractCandidates(String userMessage, String modelReply) {
        // Insertion order is kept, so user sentences come before reply sentences. A later
        // candidate with the same normalized text is ignored by putIfAbsent.
        LinkedHashMap<String, Candidate> unique = new LinkedHashMap<>();
        extractFromText(userMessage, true, unique);
        extractFromText(modelReply, false, unique);
        return unique.values().stream().limit(MAX_MEMORIES_PER_SCAN).toList();
    }

    /** 清空限流状态。 */
    public static void clear() {
        LAST_WRITE.clear();
    }

    private static void extractFromText(String text, boolean fromUser, Map<String, Candidate> unique) {
        // A reply is skipped entirely when the user message already gave three candidates.
        if (text == null || text.isBlank() || unique.size() >= MAX_MEMORIES_PER_SCAN) {
            return;
        }
        for (String sentence : SENTENCE_SPLIT.split(text)) {
            // The sentence is cut to 300 characters before matching. Fragments under 3 characters
            // are dropped.
            String trimmed = limit(sentence.strip(), 300);
            if (trimmed.length() < 3) {
                continue;
            }

            Matcher explicit = EXPLICIT.matcher(trimmed);
            if (explicit.find()) {
                MemoryCategory category = inferCategory(explicit.group(1));
                // Explicit requests get importance 4. Their category comes from the captured text,
                // with FACT as the fallback.
                add(unique, new Candidate(category, limit(explicit.group(1), 300), 4));
                continue;
            }
            // Reply sentences count only when they hold an explicit remember cue. Pattern-detected
            // categories apply to user text alone.
            if (!fromUser) {
                continue;
            }

            MemoryCategory category = detectableCategory(trimmed);
            if (category != null) {
                add(unique, new Candidate(category, trimmed, category == MemoryCategory.TEMPORARY ? 2 : 3));
            }
            if (unique.size() >= MAX_MEMORIES_PER_SCAN) {
                return;
            }
        }
    }

    private static MemoryCategory detectableCategory(String sentence) {
        // The test order sets priority: preference, place, plan, temporary, then fact. A null
        // result means the sentence yields no candidate.
        if (PREFERENCE.matcher(sentence).find()) {
            return MemoryCategory.PREFERENCE;
        }
        if (PLACE.matcher(sentence).find()) {
            return MemoryCategory.PLACE;
        }
        if (PLAN.matcher(sentence).find()) {
            return MemoryCategory.PLAN;
        }
        if (TEMPORARY.matcher(sentence).find()) {
            return MemoryCategory.TEMPORARY;
        }
        return FACT.matcher(sentence).find() ? MemoryCategory.FACT : null;
    }

    private static MemoryCategory inferCategory(String content) {
        MemoryCategory category = detectableCategory(content);
        return category == null ? MemoryCategory.FACT : category;
    }

    private static void add(Map<String, Candidate> unique, Candidate candidate) {
        unique.putIfAbsent(normalize(candidate.content()), candidate);
    }

    private static String normalize(String content) {
        // Lower-cases the text and removes ASCII punctuation, whitespace and the listed full-width
        // marks. "My base, here!" and "mybasehere" therefore count as duplicates.
        return content == null ? "" : content.toLowerCase(Locale.ROOT).replaceAll("[\\p{Punct}\\s，。！？；：]+", "");
    }

    private static String limit(String value, int maxLength) {
        if (value == null) {
            return "";
        }
        String stripped = value.strip();
        // Strips before cutting, so the 300-character limit applies to the text without
        // surrounding whitespace.
        return stripped.substring(0, Math.min(stripped.length(), maxLength));
    }

    /** 单条记忆候选。 */
    public record Candidate(MemoryCategory category, String content, int importance) {
        /**
         * Normalises every candidate: a null category becomes FACT, content is cut to 300
         * characters and importance is clamped to 1 to 5.
         */
        public Candidate {
            category = category == null ? MemoryCategory.FACT : category;
            content = limit(content, 300);
            importance = MemoryMeta.clampImportance(importance);
        }
    }
}
