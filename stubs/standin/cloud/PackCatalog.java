// Stand-in for an outside cloud resource service, for tests and local runs; it is not the real service.
package standin.cloud;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HexFormat;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * The catalog is the folder of pack zips, read again on every request, so packs can be added,
 * replaced or removed while the stand-in runs. A zip holding character.json is a character, one
 * holding skillpack.json a skill pack; id and name come from that manifest. The subfolder gives
 * the visibility: {@code mine/} = uploaded by the key's account (private), {@code platform/} =
 * platform pack (also public), anywhere else ({@code public/}, the folder itself) = someone's
 * public upload.
 */
final class PackCatalog {
    enum Type {
        CHARACTER("character", "character.json"),
        SKILL_PACK("skill_pack", "skillpack.json");

        final String wireName;
        final String manifest;

        Type(String wireName, String manifest) {
            this.wireName = wireName;
            this.manifest = manifest;
        }

        /** The list's {@code type} parameter; null when the stand-in offers no such category. */
        static Type parse(String value) {
            for (Type type : values()) {
                if (type.wireName.equals(value.toLowerCase(Locale.ROOT))) {
                    return type;
                }
            }
            return null;
        }
    }

    record Pack(Type type, String id, String name, Path file, String relativePath, long size, long updatedAt,
            String sha256, boolean owner, boolean publicPack, boolean platform) {
    }

    private record Hashed(long size, long modified, String sha256) {
    }

    private final Path folder;
    /** Hashes by file, kept while size and modification time stay the same. */
    private final Map<Path, Hashed> hashes = new ConcurrentHashMap<>();

    PackCatalog(Path folder) {
        this.folder = folder.toAbsolutePath().normalize();
    }

    Path folder() {
        return folder;
    }

    /** All readable packs, ordered by path; zips that are no pack are left out with a note on stderr. */
    List<Pack> packs() throws IOException {
        List<Pack> packs = new ArrayList<>();
        if (!Files.isDirectory(folder)) {
            return packs;
        }
        List<Path> files;
        try (Stream<Path> walk = Files.walk(folder, 2)) {
            files = walk.filter(path -> Files.isRegularFile(path)
                            && path.getFileName().toString().toLowerCase(Locale.ROOT).endsWith(".zip"))
                    .sorted(Comparator.comparing(Path::toString))
                    .toList();
        }
        for (Path file : files) {
            try {
                packs.add(read(file));
            } catch (IOException | RuntimeException unreadable) {
                System.err.println("Cloud stand-in: skipping " + folder.relativize(file) + " (" + unreadable.getMessage() + ")");
            }
        }
        return packs;
    }

    private Pack read(Path file) throws IOException {
        String relative = folder.relativize(file).toString().replace('\\', '/');
        String section = relative.contains("/") ? relative.substring(0, relative.indexOf('/')) : "";
        Type type = null;
        JsonObject manifest = null;
        try (ZipFile zip = new ZipFile(file.toFile(), StandardCharsets.UTF_8)) {
            for (Type candidate : Type.values()) {
                ZipEntry entry = zip.getEntry(candidate.manifest);
                if (entry == null) {
                    continue;
                }
                if (type != null) {
                    throw new IOException("holds both a character and a skill pack manifest");
                }
                type = candidate;
                try (InputStream input = zip.getInputStream(entry)) {
                    manifest = JsonParser.parseReader(new InputStreamReader(input, StandardCharsets.UTF_8)).getAsJsonObject();
                }
            }
        }
        if (type == null) {
            throw new IOException("no character.json or skillpack.json");
        }
        String id = text(manifest, type == Type.CHARACTER ? "id" : "packId");
        if (id.isBlank()) {
            throw new IOException("the manifest has no id");
        }
        String name = text(manifest, "name");
        if (name.isBlank() && type == Type.CHARACTER && manifest.has("persona") && manifest.get("persona").isJsonObject()) {
            name = text(manifest.getAsJsonObject("persona"), "displayName");
        }
        BasicFileAttributes attributes = Files.readAttributes(file, BasicFileAttributes.class);
        long modified = attributes.lastModifiedTime().toMillis();
        boolean owner = section.equals("mine");
        boolean platform = section.equals("platform");
        return new Pack(type, id, name.isBlank() ? id : name, file, relative, attributes.size(), modified,
                sha256(file, attributes.size(), modified), owner, !owner, platform);
    }

    private String sha256(Path file, long size, long modified) throws IOException {
        Hashed known = hashes.get(file);
        if (known != null && known.size() == size && known.modified() == modified) {
            return known.sha256();
        }
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException missing) {
            throw new IOException(missing);
        }
        try (InputStream input = Files.newInputStream(file)) {
            byte[] buffer = new byte[16384];
            for (int read; (read = input.read(buffer)) >= 0; ) {
                digest.update(buffer, 0, read);
            }
        }
        String value = HexFormat.of().formatHex(digest.digest());
        hashes.put(file, new Hashed(size, modified, value));
        return value;
    }

    private static String text(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value != null && value.isJsonPrimitive() ? value.getAsString().strip() : "";
    }
}
