// Stand-in for an outside cloud resource service, for tests and local runs; it is not the real service.
package standin.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CountDownLatch;
import java.util.function.Predicate;
import standin.Loopback;

/**
 * A small HTTPS server on 127.0.0.1 with the cloud resource API the mod's CloudResourceClient
 * reads: {@code GET /api/v1/resources?type=character|skill_pack} lists the packs of a folder
 * (see {@link PackCatalog}), with size and SHA-256 computed from each file, and
 * {@code GET /api/v1/resources/<id>/download} or the listed {@code /files/<path>} sends the zip.
 * Every request needs {@code Authorization: Bearer <key>} with the key given at start, else 401.
 * The certificate is made for localhost at start; the JVM that connects trusts it through
 * {@link #trustStore()} (see {@link #trustThisJvm()}).
 */
public final class CloudStandIn extends Loopback {
    private static final String LIST_PATH = "/api/v1/resources";
    private static final String FILES_PATH = "/files/";

    private final PackCatalog catalog;
    private final String apiKey;
    private final LocalhostCertificate certificate;

    private CloudStandIn(HttpsServer server, PackCatalog catalog, String apiKey, LocalhostCertificate certificate) {
        super(server, "cloud-standin");
        this.catalog = catalog;
        this.apiKey = apiKey;
        this.certificate = certificate;
    }

    /** Starts on 127.0.0.1 (port 0 takes any free port), with the trust store in a new temp folder. */
    public static CloudStandIn start(int port, Path packFolder, String apiKey) throws IOException {
        Path directory = Files.createTempDirectory("cloud-standin");
        return start(port, packFolder, apiKey, directory, directory.resolve("truststore.p12"));
    }

    /** Starts on 127.0.0.1 and writes the trust store for its new certificate to {@code trustStore}. */
    public static CloudStandIn start(int port, Path packFolder, String apiKey, Path trustStore) throws IOException {
        return start(port, packFolder, apiKey, Files.createTempDirectory("cloud-standin"), trustStore);
    }

    private static CloudStandIn start(int port, Path packFolder, String apiKey, Path keyFolder, Path trustStore) throws IOException {
        if (apiKey == null || apiKey.isBlank()) {
            throw new IllegalArgumentException("The stand-in needs an API key to check");
        }
        LocalhostCertificate certificate = LocalhostCertificate.create(keyFolder, trustStore);
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(certificate.serverContext()));
        return listening(new CloudStandIn(server, new PackCatalog(packFolder), apiKey.strip(), certificate));
    }

    /** The address to put into the settings as resource.cloudBaseUrl. */
    public String baseUrl() {
        return "https://127.0.0.1:" + port();
    }

    /** A PKCS12 trust store (password {@link #trustStorePassword()}) holding only this stand-in's certificate. */
    public Path trustStore() {
        return certificate.trustStore();
    }

    public String trustStorePassword() {
        return LocalhostCertificate.PASSWORD;
    }

    /**
     * Points this JVM's default trust at the stand-in's certificate. The JVM reads these properties
     * once, when HTTPS is first set up (the first HttpClient built), so call this before that.
     */
    public void trustThisJvm() {
        System.setProperty("javax.net.ssl.trustStore", trustStore().toString());
        System.setProperty("javax.net.ssl.trustStorePassword", trustStorePassword());
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
    }

    @Override
    protected void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            exchange.getRequestBody().readAllBytes();
            String authorization = exchange.getRequestHeaders().getFirst("Authorization");
            if (authorization == null || !authorization.strip().equals("Bearer " + apiKey)) {
                exchange.getResponseHeaders().set("WWW-Authenticate", "Bearer");
                sendError(exchange, 401, "unauthorized", "Missing or invalid API key");
                return;
            }
            if (!exchange.getRequestMethod().equals("GET")) {
                sendError(exchange, 405, "method_not_allowed", "Use GET");
                return;
            }
            String path = exchange.getRequestURI().getPath();
            if (path.equals(LIST_PATH) || path.equals(LIST_PATH + "/")) {
                list(exchange);
            } else if (path.startsWith(LIST_PATH + "/") && path.endsWith("/download")) {
                String id = path.substring(LIST_PATH.length() + 1, path.length() - "/download".length());
                download(exchange, find(pack -> pack.id().equals(id)));
            } else if (path.startsWith(FILES_PATH)) {
                String relative = path.substring(FILES_PATH.length());
                download(exchange, find(pack -> pack.relativePath().equals(relative)));
            } else {
                sendError(exchange, 404, "not_found", "Unknown path " + path);
            }
        }
    }

    private void list(HttpExchange exchange) throws IOException {
        String requested = parameter(exchange.getRequestURI().getRawQuery(), "type");
        PackCatalog.Type type = requested == null ? null : PackCatalog.Type.parse(requested);
        if (requested != null && type == null) {
            sendError(exchange, 404, "type_not_offered", "No resources of type " + requested);
            return;
        }
        JsonArray resources = new JsonArray();
        for (PackCatalog.Pack pack : catalog.packs()) {
            if (type != null && pack.type() != type) {
                continue;
            }
            JsonObject value = new JsonObject();
            value.addProperty("id", pack.id());
            value.addProperty("type", pack.type().wireName);
            value.addProperty("name", pack.name());
            value.addProperty("size", pack.size());
            value.addProperty("updatedAt", pack.updatedAt());
            value.addProperty("sha256", pack.sha256());
            value.addProperty("downloadUrl", fileAddress(pack));
            value.addProperty("isOwner", pack.owner());
            value.addProperty("isPublic", pack.publicPack());
            value.addProperty("isGlobal", pack.platform());
            resources.add(value);
        }
        JsonObject data = new JsonObject();
        data.add("resources", resources);
        data.addProperty("total", resources.size());
        JsonObject body = new JsonObject();
        body.add("data", data);
        Loopback.send(exchange, 200, "application/json", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void download(HttpExchange exchange, PackCatalog.Pack pack) throws IOException {
        if (pack == null) {
            sendError(exchange, 404, "not_found", "No such resource");
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "application/zip");
        exchange.sendResponseHeaders(200, Files.size(pack.file()));
        try (InputStream input = Files.newInputStream(pack.file()); OutputStream output = exchange.getResponseBody()) {
            input.transferTo(output);
        }
    }

    private PackCatalog.Pack find(Predicate<PackCatalog.Pack> match) throws IOException {
        return catalog.packs().stream().filter(match).findFirst().orElse(null);
    }

    /** The pack's own address on this origin, path segments escaped. */
    private static String fileAddress(PackCatalog.Pack pack) {
        try {
            return new URI(null, null, FILES_PATH + pack.relativePath(), null).toASCIIString();
        } catch (URISyntaxException invalid) {
            return "";
        }
    }

    private static String parameter(String rawQuery, String name) {
        if (rawQuery == null) {
            return null;
        }
        for (String pair : rawQuery.split("&")) {
            int equals = pair.indexOf('=');
            String key = URLDecoder.decode(equals < 0 ? pair : pair.substring(0, equals), StandardCharsets.UTF_8);
            if (key.equals(name)) {
                return equals < 0 ? "" : URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    private static void sendError(HttpExchange exchange, int status, String code, String message) throws IOException {
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("message", message);
        JsonObject body = new JsonObject();
        body.add("error", error);
        Loopback.send(exchange, status, "application/json", body.toString().getBytes(StandardCharsets.UTF_8));
    }


    /** Usage: CloudStandIn &lt;port&gt; &lt;pack folder&gt; &lt;api key&gt; [trust store file]; port 0 takes any free port. */
    public static void main(String[] args) throws Exception {
        if (args.length < 3) {
            System.out.println("Usage: CloudStandIn <port> <pack folder> <api key> [trust store file]");
            System.exit(2);
        }
        int port = Integer.parseInt(args[0]);
        Path folder = Path.of(args[1]);
        CloudStandIn standIn = args.length > 3
                ? start(port, folder, args[2], Path.of(args[3]))
                : start(port, folder, args[2]);
        System.out.println("Cloud resource stand-in listening on " + standIn.baseUrl() + " (packs from " + standIn.catalog.folder() + ")");
        for (PackCatalog.Pack pack : standIn.catalog.packs()) {
            System.out.println("  " + pack.type().wireName + " " + pack.id() + " " + pack.relativePath() + " " + pack.sha256());
        }
        System.out.println("Trust store: -Djavax.net.ssl.trustStore=" + standIn.trustStore().toAbsolutePath()
                + " -Djavax.net.ssl.trustStorePassword=" + standIn.trustStorePassword());
        // The server threads are daemons, so the program waits here until it is stopped.
        new CountDownLatch(1).await();
    }
}
