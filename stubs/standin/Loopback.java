// Stand-in plumbing shared by the loopback service stand-ins (not a real service).
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** A small HTTP server on 127.0.0.1 that answers every path with {@link #handle}, on daemon threads. */
public abstract class Loopback {
    private final HttpServer server;
    private final ExecutorService executor;

    protected Loopback(HttpServer server, String threadName) {
        this.server = server;
        // Daemon threads, so a running stand-in never keeps the process alive.
        this.executor = Executors.newCachedThreadPool(task -> {
            Thread thread = new Thread(task, threadName);
            thread.setDaemon(true);
            return thread;
        });
        server.createContext("/", this::handle);
        server.setExecutor(executor);
    }

    /** A server on 127.0.0.1; port 0 takes any free port. */
    protected static HttpServer bind(int port) throws IOException {
        return HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    }

    /** Starts the built stand-in answering and returns it. */
    protected static <T extends Loopback> T listening(T standIn) {
        ((Loopback) standIn).server.start();
        return standIn;
    }

    protected abstract void handle(HttpExchange exchange) throws IOException;

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void send(HttpExchange exchange, int status, String contentType, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream output = exchange.getResponseBody()) {
            output.write(bytes);
        }
    }
}
