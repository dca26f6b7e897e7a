/*
 * Looks up a query on a web search service and returns titles, snippets and source URLs. execute
 * reads the search section of CustomSoulConfig, checks and clamps the query and limit, builds a
 * URL from the configured endpoint, and sends one synchronous GET through a shared HttpClient.
 * SearchResults.parse turns the body into entries, then summarize builds a numbered text message
 * and data builds the JSON payload. Errors raised inside the HTTP exchange or parsing come back as
 * SkillResult failures with their own codes rather than as exceptions.
 */
package com.veldazo.customsoul.skill.builtin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.veldazo.customsoul.api.skill.JsonSchema;
import com.veldazo.customsoul.api.skill.SkillContext;
import com.veldazo.customsoul.api.skill.SkillPermission;
import com.veldazo.customsoul.api.skill.SkillResult;
import com.veldazo.customsoul.config.CustomSoulConfig;
import com.veldazo.customsoul.search.SearchResults;
import com.veldazo.customsoul.skill.AbstractAgentSkill;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.net.http.HttpTimeoutException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;

public final class SearchSkill extends AbstractAgentSkill {
    /**
     * Shared by every call. The 4 second limit covers only opening a connection; the per-request
     * timeout comes from config. Redirect.NORMAL follows redirects except from HTTPS to HTTP.
     */
    private static final HttpClient CLIENT = HttpClient.newBuilder()
            .connectTimeout(Duration.ofSeconds(4)).followRedirects(HttpClient.Redirect.NORMAL).build();
    /**
     * Built once when the class loads; parameters returns this same instance each time.
     */
    private static final JsonSchema SCHEMA = schema();

    @Override public String id() { return "core.search"; }
    @Override public String displayName() { return "Look up a public fact"; }
    @Override public String description() {
        return "Search public web results for a factual topic the player asks about. Read-only; returns "
                + "titles, short snippets and source URLs. Use only when the answer is not in the game "
                + "state or the agent's memory.";
    }
    @Override public JsonSchema parameters() { return SCHEMA; }
    @Override public SkillPermission requiredPermission() { return SkillPermission.OWNER; }

    @Override
    public SkillResult execute(SkillContext context, JsonObject params) {
        CustomSoulConfig.Search config = CustomSoulConfig.get().search;
        if (!config.enabled) return SkillResult.failure("SEARCH_DISABLED", "Web lookup is disabled in the config");
        String query = params != null && params.has("query") ? params.get("query").getAsString().strip() : "";
        if (query.isBlank()) return SkillResult.failure("QUERY_REQUIRED", "A search query is required");
        // Queries longer than 200 characters are cut to their first 200 before encoding.
        if (query.length() > 200) query = query.substring(0, 200);
        // The config value, clamped to 1..8, is the default. A readable limit parameter replaces
        // it and is clamped the same way, so 20 becomes 8; an unreadable one leaves the default.
        int limit = Math.max(1, Math.min(8, config.maxResults));
        if (params != null && params.has("limit")) {
            try { limit = Math.max(1, Math.min(8, params.get("limit").getAsInt())); } catch (Exception ignored) { }
        }
        String endpoint = config.endpoint;
        String encodedQuery = URLEncoder.encode(query, StandardCharsets.UTF_8);
        // With a {query} placeholder, the encoded query is put in its place and limit is not put
        // in the URL. Otherwise MediaWiki search parameters are appended, after & if the endpoint
        // already has a ?, else after ?. The query red stone is encoded as red+stone.
        String url = endpoint.contains("{query}")
                ? endpoint.replace("{query}", encodedQuery)
                : endpoint + (endpoint.contains("?") ? "&" : "?")
                + "action=query&list=search&srsearch=" + encodedQuery
                + "&srlimit=" + limit + "&format=json&utf8=1&formatversion=2";
        try {
            // URI.create on a malformed URL, or a zero or negative timeoutSeconds, throws here and
            // is reported as SEARCH_FAILED by the general handler.
            HttpRequest request = HttpRequest.newBuilder(URI.create(url))
                    .timeout(Duration.ofSeconds(config.timeoutSeconds))
                    .header("Accept", "application/json")
                    .header("User-Agent", "CustomSoul/0.1 (Minecraft Forge mod)")
                    .GET().build();
            HttpResponse<String> response = CLIENT.send(request, HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
            // Any status outside 200..299 becomes a failure whose code carries the status, for
            // example SEARCH_HTTP_429.
            if (response.statusCode() < 200 || response.statusCode() >= 300) {
                return SkillResult.failure("SEARCH_HTTP_" + response.statusCode(),
                        "Search service returned HTTP " + response.statusCode());
            }
            List<SearchResults.Entry> entries = SearchResults.parse(response.body(), limit, endpoint);
            if (entries.isEmpty()) return SkillResult.failure("NO_RESULTS", "No public result matched that query");
            return new SkillResult(true, summarize(entries), data(query, entries, endpoint), "");
        } catch (HttpTimeoutException timeout) {
            return SkillResult.failure("SEARCH_TIMEOUT", "Search request timed out");
        } catch (InterruptedException interrupted) {
            // Restores the thread's interrupt status, which is cleared when the
            // InterruptedException is thrown, so callers on this thread can still see it.
            Thread.currentThread().interrupt();
            return SkillResult.failure("SEARCH_INTERRUPTED", "Search request was interrupted");
        } catch (Exception failure) {
            return SkillResult.failure("SEARCH_FAILED", "Search request failed");
        }
    }

    /**
     * Numbers entries from 1, one per line, and adds the snippet after a dash, cut to 220
     * characters, when it is not blank; two entries give lines starting 1. and 2.
     */
    private static String summarize(List<SearchResults.Entry> entries) {
        StringBuilder message = new StringBuilder();
        for (int index = 0; index < entries.size(); index++) {
            SearchResults.Entry entry = entries.get(index);
            if (index > 0) {
                message.append('\n');
            }
            message.append(index + 1).append(". ").append(entry.title());
            if (!entry.snippet().isBlank()) {
                message.append(" — ").append(truncate(entry.snippet(), 220));
            }
        }
        return message.toString();
    }

    private static JsonObject data(String query, List<SearchResults.Entry> entries, String endpoint) {
        JsonObject data = new JsonObject();
        data.addProperty("query", query);
        // Reports Bing when the endpoint contains bing.com and MediaWiki otherwise, including for
        // a null endpoint.
        data.addProperty("source", endpoint != null && endpoint.contains("bing.com") ? "Bing" : "MediaWiki");
        JsonArray results = new JsonArray();
        for (SearchResults.Entry entry : entries) {
            JsonObject value = new JsonObject();
            value.addProperty("title", entry.title());
            value.addProperty("snippet", entry.snippet());
            value.addProperty("url", entry.url());
            results.add(value);
        }
        data.add("results", results);
        return data;
    }

    private static String truncate(String value, int maximum) {
        // A value of exactly maximum length is kept whole; a longer one is cut and gets ..., so
        // the result can be maximum plus 3 characters long.
        return value.length() <= maximum ? value : value.substring(0, maximum) + "...";
    }

    private static JsonSchema schema() {
        JsonObject schema = new JsonObject();
        schema.addProperty("type", "object");
        JsonObject properties = new JsonObject();
        JsonObject query = new JsonObject();
        query.addProperty("type", "string");
        query.addProperty("description", "What to look up; be specific");
        properties.add("query", query);
        JsonObject limit = new JsonObject();
        limit.addProperty("type", "integer");
        limit.addProperty("description", "Maximum results, 1-8");
        properties.add("limit", limit);
        schema.add("properties", properties);
        JsonArray required = new JsonArray();
        required.add("query");
        schema.add("required", required);
        return new JsonSchema(schema);
    }
}
