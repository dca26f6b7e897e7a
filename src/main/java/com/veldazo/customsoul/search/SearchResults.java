package com.veldazo.customsoul.search;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns a search service's JSON answer into plain entries. Two shapes are read: the MediaWiki
 * search API ({@code query.search[]} with title and an HTML snippet, no address) and the Bing
 * style ({@code webPages.value[]} with name, url and snippet).
 */
public final class SearchResults {
    private static final Pattern TAG = Pattern.compile("<[^>]*>");
    private static final Pattern ENTITY = Pattern.compile("&(#[0-9]{1,7}|#[xX][0-9a-fA-F]{1,6}|[a-zA-Z]{2,8});");

    private SearchResults() {
    }

    /** One result; every field is plain text and never null. */
    public record Entry(String title, String snippet, String url) {
        public Entry {
            title = title == null ? "" : title;
            snippet = snippet == null ? "" : snippet;
            url = url == null ? "" : url;
        }
    }

    /**
     * Returns at most {@code limit} entries, skipping those without a title. An answer of neither
     * shape gives an empty list. A body that is not JSON, or a MediaWiki error answer, throws, so
     * the caller reports a failed search rather than an empty one.
     */
    public static List<Entry> parse(String body, int limit, String endpoint) {
        List<Entry> entries = new ArrayList<>();
        if (body == null || body.isBlank() || limit <= 0) {
            return entries;
        }
        JsonElement parsed = JsonParser.parseString(body);
        if (!parsed.isJsonObject()) {
            return entries;
        }
        JsonObject root = parsed.getAsJsonObject();
        if (root.has("error") && root.get("error").isJsonObject()) {
            JsonObject error = root.getAsJsonObject("error");
            throw new IllegalStateException("Search service error: " + string(error, "code"));
        }
        JsonArray mediaWiki = array(object(root, "query"), "search");
        if (mediaWiki != null) {
            for (JsonElement element : mediaWiki) {
                if (entries.size() >= limit) {
                    break;
                }
                if (!element.isJsonObject()) {
                    continue;
                }
                JsonObject item = element.getAsJsonObject();
                String title = clean(string(item, "title"));
                if (title.isBlank()) {
                    continue;
                }
                entries.add(new Entry(title, clean(string(item, "snippet")), pageUrl(endpoint, title)));
            }
            return entries;
        }
        JsonArray bing = array(object(root, "webPages"), "value");
        if (bing != null) {
            for (JsonElement element : bing) {
                if (entries.size() >= limit) {
                    break;
                }
                if (!element.isJsonObject()) {
                    continue;
                }
                JsonObject item = element.getAsJsonObject();
                String title = clean(string(item, "name"));
                if (title.isBlank()) {
                    continue;
                }
                entries.add(new Entry(title, clean(string(item, "snippet")), string(item, "url").strip()));
            }
        }
        return entries;
    }

    /**
     * MediaWiki answers carry no address, so one is built next to the API script: for
     * "https://en.wikipedia.org/w/api.php" and title "Ender Dragon" this gives
     * "https://en.wikipedia.org/w/index.php?title=Ender_Dragon". An endpoint whose path does not
     * end in api.php gets "/wiki/&lt;title&gt;" on its origin. An unparseable endpoint gives "".
     */
    private static String pageUrl(String endpoint, String title) {
        if (endpoint == null || endpoint.isBlank()) {
            return "";
        }
        String encoded = URLEncoder.encode(title.replace(' ', '_'), StandardCharsets.UTF_8);
        try {
            // A {query} template is not a valid URI as it stands, so the placeholder is removed
            // before parsing; only scheme, host, port and path are used.
            URI uri = URI.create(endpoint.strip().replace("{query}", ""));
            if (uri.getScheme() == null || uri.getHost() == null) {
                return "";
            }
            String origin = uri.getScheme() + "://" + uri.getRawAuthority();
            String path = uri.getRawPath() == null ? "" : uri.getRawPath();
            if (path.endsWith("/api.php")) {
                return origin + path.substring(0, path.length() - "api.php".length()) + "index.php?title=" + encoded;
            }
            return origin + "/wiki/" + encoded;
        } catch (IllegalArgumentException invalid) {
            return "";
        }
    }

    /** Strips HTML tags, unescapes entities and collapses whitespace. */
    private static String clean(String html) {
        if (html == null || html.isEmpty()) {
            return "";
        }
        String text = TAG.matcher(html).replaceAll("");
        Matcher matcher = ENTITY.matcher(text);
        StringBuilder output = new StringBuilder();
        while (matcher.find()) {
            matcher.appendReplacement(output, Matcher.quoteReplacement(entity(matcher.group(1), matcher.group())));
        }
        matcher.appendTail(output);
        return output.toString().replaceAll("\\s+", " ").strip();
    }

    /** Unknown named entities and invalid code points are kept as written. */
    private static String entity(String name, String original) {
        if (name.startsWith("#")) {
            try {
                int codePoint = name.length() > 1 && (name.charAt(1) == 'x' || name.charAt(1) == 'X')
                        ? Integer.parseInt(name.substring(2), 16)
                        : Integer.parseInt(name.substring(1));
                return Character.isValidCodePoint(codePoint) ? new String(Character.toChars(codePoint)) : original;
            } catch (NumberFormatException invalid) {
                return original;
            }
        }
        return switch (name) {
            case "amp" -> "&";
            case "lt" -> "<";
            case "gt" -> ">";
            case "quot" -> "\"";
            case "apos" -> "'";
            case "nbsp" -> " ";
            default -> original;
        };
    }

    private static JsonObject object(JsonObject parent, String key) {
        return parent != null && parent.has(key) && parent.get(key).isJsonObject() ? parent.getAsJsonObject(key) : null;
    }

    private static JsonArray array(JsonObject parent, String key) {
        return parent != null && parent.has(key) && parent.get(key).isJsonArray() ? parent.getAsJsonArray(key) : null;
    }

    private static String string(JsonObject parent, String key) {
        return parent != null && parent.has(key) && parent.get(key).isJsonPrimitive() ? parent.get(key).getAsString() : "";
    }
}
