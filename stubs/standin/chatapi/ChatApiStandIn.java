// Stand-in for an outside OpenAI-style chat API, for tests and local runs; it is not the real service.
package standin.chatapi;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import standin.Loopback;

/**
 * A small HTTP server on 127.0.0.1 that answers {@code POST …/chat/completions} and
 * {@code GET …/models} in the OpenAI Chat Completions protocol, with answers computed by
 * {@link ChatApiAnswers}. Test hooks: {@link #failNext}, {@link #invalidNext}, {@link #slow}.
 */
public final class ChatApiStandIn extends Loopback {
    private final ChatApiAnswers answers = new ChatApiAnswers();
    private final AtomicInteger failCount = new AtomicInteger();
    private volatile int failStatus;
    private final AtomicInteger invalidCount = new AtomicInteger();
    private final AtomicLong delayMillis = new AtomicLong();
    private final AtomicInteger requests = new AtomicInteger();
    private volatile String lastAuthorization;

    private ChatApiStandIn(int port) throws IOException {
        super(bind(port), "chat-api-standin");
    }

    /** Starts on 127.0.0.1; port 0 takes any free port. */
    public static ChatApiStandIn start(int port) throws IOException {
        return listening(new ChatApiStandIn(port));
    }

    /** The address to put into the settings as base URL. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/v1";
    }

    /** The next {@code count} requests are answered with this HTTP status and an error body. */
    public void failNext(int status, int count) {
        failStatus = status;
        failCount.set(count);
    }

    /** The next {@code count} chat requests get status 200 with a body cut in half. */
    public void invalidNext(int count) {
        invalidCount.set(count);
    }

    /** Every following request waits this long before it is answered; 0 ends it. */
    public void slow(long millis) {
        delayMillis.set(millis);
    }

    /** Number of requests received so far. */
    public int requests() {
        return requests.get();
    }

    /** The Authorization header of the last request, or null when it had none. */
    public String lastAuthorization() {
        return lastAuthorization;
    }

    @Override
    protected void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            requests.incrementAndGet();
            lastAuthorization = exchange.getRequestHeaders().getFirst("Authorization");
            String path = exchange.getRequestURI().getPath();
            String method = exchange.getRequestMethod();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            long delay = delayMillis.get();
            if (delay > 0) {
                try {
                    Thread.sleep(delay);
                } catch (InterruptedException stopped) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
            if (failCount.getAndUpdate(left -> Math.max(0, left - 1)) > 0) {
                send(exchange, failStatus, ChatApiAnswers.error("Stand-in answers HTTP " + failStatus, "standin_failure"));
                return;
            }
            if (path.endsWith("/models") && method.equals("GET")) {
                send(exchange, 200, answers.models());
                return;
            }
            if (!path.endsWith("/chat/completions")) {
                send(exchange, 404, ChatApiAnswers.error("Unknown path " + path, "not_found"));
                return;
            }
            if (!method.equals("POST")) {
                send(exchange, 405, ChatApiAnswers.error("Use POST", "method_not_allowed"));
                return;
            }
            JsonObject request;
            try {
                request = JsonParser.parseString(body).getAsJsonObject();
            } catch (RuntimeException malformed) {
                send(exchange, 400, ChatApiAnswers.error("Request body is not a JSON object", "invalid_request_error"));
                return;
            }
            ChatApiAnswers.Answer answer;
            try {
                answer = answers.complete(request);
            } catch (RuntimeException malformed) {
                send(exchange, 400, ChatApiAnswers.error("Malformed request: " + malformed.getMessage(), "invalid_request_error"));
                return;
            }
            String text = answer.body().toString();
            if (answer.status() == 200 && invalidCount.getAndUpdate(left -> Math.max(0, left - 1)) > 0) {
                text = text.substring(0, text.length() / 2);
            }
            send(exchange, answer.status(), text);
        }
    }

    private static void send(HttpExchange exchange, int status, Object body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        Loopback.send(exchange, status, "application/json", bytes);
    }

    /** Usage: ChatApiStandIn [port] [model ...]; the port defaults to 0 (any free port). */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        ChatApiStandIn standIn = start(port);
        for (int index = 1; index < args.length; index++) {
            standIn.answers.model(args[index]);
        }
        System.out.println("Chat API stand-in listening on " + standIn.baseUrl());
        // The server threads are daemons, so the program waits here until it is stopped.
        new CountDownLatch(1).await();
    }
}
