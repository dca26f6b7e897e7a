// Stand-in for an outside web search service (a MediaWiki search API), for tests and local runs; it is not the real service.
package standin.search;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import standin.Loopback;

/**
 * A small HTTP server on 127.0.0.1 with the part of the MediaWiki API that a search uses:
 * {@code GET /w/api.php?action=query&list=search&srsearch=…&srlimit=…&format=json} answers
 * {@code query.search[]} (title, snippet) from the pages of a folder (see {@link WikiPages}).
 */
public final class SearchStandIn extends Loopback {
    private final WikiPages pages;

    private SearchStandIn(int port, WikiPages pages) throws IOException {
        super(bind(port), "search-standin");
        this.pages = pages;
    }

    /** Starts on 127.0.0.1; port 0 takes any free port. */
    public static SearchStandIn start(int port, Path pageFolder) throws IOException {
        return listening(new SearchStandIn(port, new WikiPages(pageFolder)));
    }

    /** The address to put into the settings as search.endpoint. */
    public String endpoint() {
        return "http://127.0.0.1:" + port() + "/w/api.php";
    }

    @Override
    protected void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            exchange.getRequestBody().readAllBytes();
            String path = exchange.getRequestURI().getPath();
            Map<String, String> parameters = parameters(exchange.getRequestURI().getRawQuery());
            if (!exchange.getRequestMethod().equals("GET")) {
                send(exchange, 405, "text/plain; charset=utf-8", "Use GET");
            } else if (path.equals("/w/api.php") || path.equals("/api.php")) {
                send(exchange, 200, "application/json; charset=utf-8", api(parameters).toString());
            } else {
                send(exchange, 404, "text/plain; charset=utf-8", "Unknown path " + path);
            }
        }
    }

    /** MediaWiki answers a bad request with status 200 and an error object, and so does this. */
    private JsonObject api(Map<String, String> parameters) throws IOException {
        String format = parameters.getOrDefault("format", "json");
        if (!format.equals("json")) {
            return error("badvalue", "Only format=json is served here.");
        }
        if (!"query".equals(parameters.get("action"))) {
            return error("badvalue", "Unrecognized value for parameter \"action\": " + parameters.getOrDefault("action", "") + ".");
        }
        if (!List.of(parameters.getOrDefault("list", "").split("\\|")).contains("search")) {
            return error("badvalue", "Only list=search is served here.");
        }
        String query = parameters.get("srsearch");
        if (query == null || query.isBlank()) {
            return error("missingparam", "The \"srsearch\" parameter must be set.");
        }
        int limit;
        try {
            limit = Math.max(1, Integer.parseInt(parameters.getOrDefault("srlimit", "10")));
        } catch (NumberFormatException invalid) {
            return error("badinteger", "Invalid value for srlimit.");
        }
        JsonArray search = new JsonArray();
        for (WikiPages.Hit hit : pages.search(query).stream().limit(limit).toList()) {
            JsonObject result = new JsonObject();
            result.addProperty("title", hit.page().title());
            result.addProperty("snippet", hit.snippet());
            search.add(result);
        }
        JsonObject result = new JsonObject();
        result.add("search", search);
        JsonObject body = new JsonObject();
        body.add("query", result);
        return body;
    }

    private static JsonObject error(String code, String info) {
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("info", info);
        JsonObject body = new JsonObject();
        body.add("error", error);
        return body;
    }

    private static Map<String, String> parameters(String rawQuery) {
        Map<String, String> parameters = new HashMap<>();
        if (rawQuery == null) {
            return parameters;
        }
        for (String pair : rawQuery.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int equals = pair.indexOf('=');
            String key = URLDecoder.decode(equals < 0 ? pair : pair.substring(0, equals), StandardCharsets.UTF_8);
            String value = equals < 0 ? "" : URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8);
            parameters.put(key, value);
        }
        return parameters;
    }

    private static void send(HttpExchange exchange, int status, String contentType, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        Loopback.send(exchange, status, contentType, bytes);
    }

    /** Usage: SearchStandIn &lt;port&gt; &lt;page folder&gt;; port 0 takes any free port. */
    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.out.println("Usage: SearchStandIn <port> <page folder>");
            System.exit(2);
        }
        SearchStandIn standIn = start(Integer.parseInt(args[0]), Path.of(args[1]));
        System.out.println("Search stand-in listening on " + standIn.endpoint() + " (" + standIn.pages.pages().size()
                + " pages from " + standIn.pages.folder() + ")");
        // The server threads are daemons, so the program waits here until it is stopped.
        new CountDownLatch(1).await();
    }
}
