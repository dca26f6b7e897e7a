/*
 * Talks to the configured cloud endpoint over HTTPS with a bearer API key, both to list the
 * resources of one type and to download a single resource archive to disk. The constructor reduces
 * the configured base URL to an origin of scheme, host and port. Every request URI, whether a
 * configured path or a URL taken from a listing, passes through sameOrigin and must match that
 * origin. Listing responses are parsed leniently and invalid rows are dropped. Failures surface as
 * ResourceException with an error code that callers branch on.
 */
package com.veldazo.customsoul.resource;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.veldazo.customsoul.config.CustomSoulConfig;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class CloudResourceClient {
    private final HttpClient client;
    private final URI origin;
    private final String apiKey;
    private final Duration timeout;

    /**
     * Fails with ACCOUNT_REQUIRED before any URL checks when no API key is set. Settings are read
     * once here, so a new instance is needed to pick up changed configuration.
     */
    public CloudResourceClient() throws ResourceException {
        CustomSoulConfig.ResourceSettings config = CustomSoulConfig.get().resource;
        if (config.apiKey == null || config.apiKey.isBlank()) {
            throw new ResourceException("ACCOUNT_REQUIRED", "Cloud API key is not configured");
        }
        try {
            URI configured = URI.create(config.cloudBaseUrl.strip());
            // The bare IllegalArgumentException only routes into the catch below. Syntax errors
            // from URI.create and a null base URL land there too, and all of them become
            // INVALID_ENDPOINT.
            if (!"https".equalsIgnoreCase(configured.getScheme()) || configured.getHost() == null || configured.getUserInfo() != null || configured.getFragment() != null) throw new IllegalArgumentException();
            // Keeps only scheme and authority with path "/", so any path, query or port-less form
            // in the configured URL does not leak into later resolution.
            this.origin = new URI(configured.getScheme(), configured.getAuthority(), "/", null, null);
        } catch (Exception exception) {
            throw new ResourceException("INVALID_ENDPOINT", "Cloud resource endpoint must be a valid HTTPS URL", exception);
        }
        this.apiKey = config.apiKey.strip();
        this.timeout = Duration.ofSeconds(config.timeoutSeconds);
        // Redirects are never followed, so a 3xx comes back as a non-200 status and is turned into
        // an error by status().
        this.client = HttpClient.newBuilder().connectTimeout(timeout).followRedirects(HttpClient.Redirect.NEVER).build();
    }

    public List<CloudResourceEntry> list(ResourcePackType type, ResourceCacheIndex cache) throws ResourceException, InterruptedException {
        String configuredPath = type == ResourcePackType.CHARACTER ? CustomSoulConfig.get().resource.characterListPath : CustomSoulConfig.get().resource.skillPackListPath;
        URI uri = sameOrigin(configuredPath);
        HttpResponse<String> response;
        try {
            response = client.send(request(uri).GET().build(), HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
        } catch (IOException exception) {
            throw new ResourceException("NETWORK_FAILED", "Cloud resource list request failed", exception);
        }
        // Checked before the generic mapping, which would otherwise report 404 as NOT_FOUND. The
        // service layer relies on TYPE_UNAVAILABLE to mark the category as not offered.
        if (response.statusCode() == 404) {
            throw new ResourceException("TYPE_UNAVAILABLE",
                    "The cloud endpoint does not offer this resource category");
        }
        if (response.statusCode() != 200) throw status(response.statusCode());
        // Any structural surprise, such as a root that is neither array nor object, or a
        // "resources" value that is not an array, throws inside this block and is reported as
        // INVALID_RESPONSE.
        try {
            JsonElement parsed = JsonParser.parseString(response.body());
            JsonArray array = locateArray(parsed);
            List<CloudResourceEntry> values = new ArrayList<>();
            for (JsonElement element : array) {
                if (!element.isJsonObject()) continue;
                JsonObject value = element.getAsJsonObject();
                String id = string(value, "id");
                if (!validId(id)) continue;
                String sha256 = string(value, "sha256");
                // Rows without a 64-character hex digest are skipped, because downloads are later
                // verified against this value.
                if (!sha256.matches("(?i)[0-9a-f]{64}")) continue;
                ResourceCacheIndex.Entry cached = cache.get(type, id);
                // The platform flag is true if either isGlobal or platform is true. The digest is
                // lowercased, and cached requires both an index entry and a positive isCached
                // check.
                values.add(new CloudResourceEntry(id, type, string(value, "name"), longValue(value, "size"), longValue(value, "updatedAt"), bool(value, "isOwner"), bool(value, "isPublic"), bool(value, "isGlobal") || bool(value, "platform"), string(value, "downloadUrl"), sha256.toLowerCase(Locale.ROOT), cached != null && cache.isCached(type, id)));
            }
            return values;
        } catch (Exception exception) {
            throw new ResourceException("INVALID_RESPONSE", "Malformed cloud resource list", exception);
        }
    }

    public Path download(CloudResourceEntry entry, Path destination) throws ResourceException, InterruptedException {
        // A blank downloadUrl falls back to a default path built from the id. Both forms go
        // through the same origin check.
        URI uri = entry.downloadUrl() == null || entry.downloadUrl().isBlank() ? sameOrigin("/api/v1/resources/" + entry.id() + "/download") : sameOrigin(entry.downloadUrl());
        // 256 MiB for characters, 32 MiB for skill packs
        long maxBytes = entry.type() == ResourcePackType.CHARACTER ? 256L * 1024 * 1024 : 32L * 1024 * 1024;
        // Bytes are written to a sibling ".part" file and only moved onto the destination after
        // all size checks pass, so a failed download never replaces an existing file.
        Path temporary = destination.resolveSibling(destination.getFileName() + ".part");
        try {
            Files.createDirectories(destination.getParent());
            Files.deleteIfExists(temporary);
            // This five-minute timeout replaces the configured one that request() sets.
            HttpResponse<InputStream> response = client.send(request(uri).timeout(Duration.ofMinutes(5)).GET().build(), HttpResponse.BodyHandlers.ofInputStream());
            if (response.statusCode() != 200) {
                // The body stream is closed before throwing to release the connection.
                response.body().close();
                throw status(response.statusCode());
            }
            // A missing Content-Length yields -1, which skips both the early limit check and the
            // later length-match check.
            long declared = response.headers().firstValueAsLong("Content-Length").orElse(-1L);
            if (declared > maxBytes) {
                response.body().close();
                throw new ResourceException("DOWNLOAD_TOO_LARGE", "Download exceeds the size limit");
            }
            long total = 0L;
            try (InputStream input = response.body(); OutputStream output = Files.newOutputStream(temporary)) {
                byte[] buffer = new byte[16384];
                int read;
                while ((read = input.read(buffer)) >= 0) {
                    // Checking the interrupt flag on each chunk lets a cancelled task stop
                    // mid-stream instead of finishing the whole body.
                    if (Thread.currentThread().isInterrupted()) throw new InterruptedException();
                    total += read;
                    // The total is checked before writing, so at most the limit is ever written.
                    // For a character the limit is 268,435,456 bytes, and one more byte fails.
                    if (total > maxBytes) throw new ResourceException("DOWNLOAD_TOO_LARGE", "Download exceeds the size limit");
                    output.write(buffer, 0, read);
                }
            }
            // A stream that ends early fails here; for example, a declared length of 1000 with 900
            // bytes received.
            if (declared >= 0 && total != declared) {
                throw new ResourceException("INCOMPLETE_DOWNLOAD", "Downloaded size does not match the declared size");
            }
            Files.move(temporary, destination, StandardCopyOption.REPLACE_EXISTING);
            return destination;
        } catch (ResourceException | InterruptedException exception) {
            throw exception;
        } catch (Exception exception) {
            throw new ResourceException("DOWNLOAD_FAILED", "Resource download failed", exception);
        } finally {
            // After a successful move the ".part" file no longer exists, so this is a no-op.
            // Cleanup errors are swallowed so they cannot mask the original exception.
            try { Files.deleteIfExists(temporary); } catch (Exception ignored) {}
        }
    }

    private HttpRequest.Builder request(URI uri) {
        // The Accept header covers both JSON and zip because the same builder serves the list and
        // download requests.
        return HttpRequest.newBuilder(uri).timeout(timeout).header("Authorization", "Bearer " + apiKey).header("Accept", "application/json, application/zip");
    }
    /**
     * Relative paths resolve against the origin's "/". The result must be https on the same host,
     * ignoring case, and the same port, with a missing port counted as 443. An explicit ":443"
     * therefore matches a port-less origin, while user info is always rejected.
     */
    private URI sameOrigin(String pathOrUrl) throws ResourceException {
        try {
            URI value = URI.create(pathOrUrl.strip());
            URI resolved = value.isAbsolute() ? value : origin.resolve(value);
            int originPort = origin.getPort() < 0 ? 443 : origin.getPort();
            int resolvedPort = resolved.getPort() < 0 ? 443 : resolved.getPort();
            if (!"https".equalsIgnoreCase(resolved.getScheme()) || !origin.getHost().equalsIgnoreCase(resolved.getHost()) || originPort != resolvedPort || resolved.getUserInfo() != null) {
                throw new ResourceException("UNTRUSTED_URL", "Cloud endpoint returned a cross-origin resource URL");
            }
            return resolved;
        } catch (ResourceException exception) {
            throw exception;
        } catch (Exception exception) {
            // Unparseable input, including a null argument, becomes INVALID_URL. UNTRUSTED_URL is
            // rethrown as is.
            throw new ResourceException("INVALID_URL", "Invalid cloud resource URL", exception);
        }
    }

    /**
     * Accepts a bare array, {data:[...]}, {data:{resources:[...]}} or {resources:[...]}, checked
     * in that order. Any other object gives an empty array and therefore an empty list. A
     * primitive root throws from getAsJsonObject.
     */
    private static JsonArray locateArray(JsonElement root) {
        if (root.isJsonArray()) return root.getAsJsonArray();
        JsonObject object = root.getAsJsonObject();
        if (object.has("data")) {
            JsonElement data = object.get("data");
            if (data.isJsonArray()) return data.getAsJsonArray();
            if (data.isJsonObject() && data.getAsJsonObject().has("resources")) return data.getAsJsonObject().getAsJsonArray("resources");
        }
        return object.has("resources") ? object.getAsJsonArray("resources") : new JsonArray();
    }
    /**
     * A missing key, JSON null, an object or an array all yield "", so callers never see null.
     */
    private static String string(JsonObject object, String key) { return object.has(key) && object.get(key).isJsonPrimitive() ? object.get(key).getAsString() : ""; }
    /**
     * A missing or unparsable value yields 0.
     */
    private static long longValue(JsonObject object, String key) { try { return object.has(key) ? object.get(key).getAsLong() : 0L; } catch (Exception ignored) { return 0L; } }
    /**
     * A missing key or a conversion failure yields false.
     */
    private static boolean bool(JsonObject object, String key) { try { return object.has(key) && object.get(key).getAsBoolean(); } catch (Exception ignored) { return false; } }
    /**
     * Allows 2 to 128 letters, digits, '.', '_', ':' or '-', and rejects ".." anywhere, so "a..b"
     * fails while "a.b" passes.
     */
    private static boolean validId(String id) { return id != null && id.matches("[\\p{L}\\p{N}._:-]{2,128}") && !id.contains(".."); }
    private static ResourceException status(int status) {
        return switch (status) {
            case 401 -> new ResourceException("UNAUTHORIZED", "Invalid API key");
            case 403 -> new ResourceException("FORBIDDEN", "This account may not access the resource");
            case 404 -> new ResourceException("NOT_FOUND", "Resource not found");
            case 413 -> new ResourceException("TOO_LARGE", "Resource file is too large");
            case 429 -> new ResourceException("RATE_LIMITED", "Too many requests");
            // Unmapped codes keep the number in the error code, so 503 becomes "HTTP_503" with the
            // unavailable message.
            default -> new ResourceException("HTTP_" + status, status >= 500 ? "Cloud endpoint unavailable" : "Cloud request failed");
        };
    }
}
