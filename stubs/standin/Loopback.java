// Stand-in plumbing shared by the loopback service stand-ins (not a real service).
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Serving helpers of the small HTTP servers on 127.0.0.1. */
public final class Loopback {
    private Loopback() {
    }

    /** A pool of daemon threads, so a running stand-in never keeps the process alive. */
    public static ExecutorService daemonThreads(String name) {
        return Executors.newCachedThreadPool(task -> {
            Thread thread = new Thread(task, name);
            thread.setDaemon(true);
            return thread;
        });
    }

    /** Answers every path with the handler, on the executor's threads, and starts the server. */
    public static void serve(HttpServer server, ExecutorService executor, HttpHandler handler) {
        server.createContext("/", handler);
        server.setExecutor(executor);
        server.start();
    }

    public static void send(HttpExchange exchange, int status, String contentType, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream output = exchange.getResponseBody()) {
            output.write(bytes);
        }
    }
}
