/*
 * Keeps a per-account JSON index of downloaded resource archives under the Forge config directory,
 * in a folder named by the SHA-256 hex digest of the stripped API key. The constructor loads
 * index.json, falling back to an empty index when the file is missing, unreadable or malformed.
 * Each put or remove rewrites the whole file through a temporary sibling. Every public method that
 * touches the map is synchronized on the instance, so the map and the file writes stay in step.
 * isCached accepts an entry only if its archive resolves inside the account root and is a regular,
 * non-symbolic file.
 */
package com.veldazo.customsoul.resource;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.veldazo.customsoul.CustomSoulMod;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import net.minecraftforge.fml.loading.FMLPaths;

public final class ResourceCacheIndex {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private final String accountHash;
    private final Path root;
    private final Path indexFile;
    private Data data;

    /**
     * Null or blank keys fail with ACCOUNT_REQUIRED before any hashing, so the cache root is
     * always config/customsoul/cache/ followed by 64 hex characters.
     */
    public ResourceCacheIndex(String apiKey) throws ResourceException {
        if (apiKey == null || apiKey.isBlank()) {
            throw new ResourceException("ACCOUNT_REQUIRED", "Cloud API key is not configured");
        }
        this.accountHash = fingerprint(apiKey);
        this.root = FMLPaths.CONFIGDIR.get().resolve("customsoul").resolve("cache").resolve(accountHash);
        this.indexFile = root.resolve("index.json");
        this.data = load();
    }

    public String accountHash() {
        return accountHash;
    }

    public Path root() {
        return root;
    }

    public Path archives(ResourcePackType type) {
        // Only CHARACTER maps to "characters"; every other type lands in "skillpacks".
        return root.resolve(type == ResourcePackType.CHARACTER ? "characters" : "skillpacks");
    }

    public synchronized Map<String, Entry> entries() {
        // Returns an immutable copy, so callers can iterate without the lock; its iteration order
        // is not guaranteed to match the index.
        return Map.copyOf(data.entries);
    }

    public synchronized Entry get(ResourcePackType type, String id) {
        return data.entries.get(key(type, id));
    }

    public synchronized boolean isCached(ResourcePackType type, String id) {
        var entry = get(type, id);
        if (entry == null || entry.relativeArchive() == null) {
            return false;
        }
        // Normalizing removes ".." segments, so a stored value such as "../other/a.zip" resolves
        // outside root and fails the startsWith check.
        var archive = root.resolve(entry.relativeArchive()).normalize();
        return archive.startsWith(root)
                && Files.isRegularFile(archive)
                && !Files.isSymbolicLink(archive);
    }

    /**
     * Replaces any entry with the same type and id. If save throws, the in-memory map already
     * holds the change.
     */
    public synchronized void put(Entry entry) throws IOException {
        data.entries.put(key(entry.type(), entry.resourceId()), entry);
        save();
    }

    public synchronized void remove(ResourcePackType type, String id) throws IOException {
        data.entries.remove(key(type, id));
        save();
    }

    /**
     * Deletes the whole account folder, index.json included, and empties the map. Nothing is
     * written back until the next put or remove.
     */
    public synchronized void clearCurrentAccount() throws IOException {
        SecurePackInstaller.deleteTree(root);
        data = new Data();
    }

    private Data load() {
        // A missing file starts empty without a warning; parse failures and a null document or
        // null entries log a warning instead. In both cases the file on disk is left untouched
        // here.
        if (!Files.isRegularFile(indexFile)) {
            return new Data();
        }
        try {
            Data loaded = GSON.fromJson(Files.readString(indexFile, StandardCharsets.UTF_8), Data.class);
            if (loaded != null && loaded.entries != null) {
                return loaded;
            }
            CustomSoulMod.LOGGER.warn("Resource cache index {} is empty or malformed; starting a fresh index (cached archives stay on disk)",
                    indexFile.getFileName());
        } catch (Exception exception) {
            CustomSoulMod.LOGGER.warn("Resource cache index {} could not be read; starting a fresh index",
                    indexFile.getFileName(), exception);
        }
        return new Data();
    }

    private void save() throws IOException {
        Files.createDirectories(root);
        Path temporary = indexFile.resolveSibling("index.json.tmp");
        Files.writeString(temporary, GSON.toJson(data), StandardCharsets.UTF_8);
        try {
            // Replacing through a move means readers see either the old or the new index, never a
            // half-written one. If the file system refuses an atomic move, a plain replacing move
            // is used instead.
            Files.move(temporary, indexFile, StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException ignored) {
            Files.move(temporary, indexFile, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    private static String key(ResourcePackType type, String id) {
        // For example, SKILL_PACK with "abc" gives "skill_pack:abc". Locale.ROOT keeps the key the
        // same under any default locale.
        return type.name().toLowerCase(Locale.ROOT) + ":" + id;
    }

    private static String fingerprint(String apiKey) throws ResourceException {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest(apiKey.strip().getBytes(StandardCharsets.UTF_8));
            return HexFormat.of().formatHex(digest);
        } catch (Exception exception) {
            // Any failure is wrapped as FINGERPRINT_FAILED, so the constructor never builds a
            // cache path without a digest.
            throw new ResourceException("FINGERPRINT_FAILED", "Could not isolate the account cache", exception);
        }
    }

    /**
     * Serialized by Gson as an object with a single "entries" map; the initializer gives a fresh
     * index an empty, insertion-ordered map.
     */
    private static final class Data {
        private Map<String, Entry> entries = new LinkedHashMap<>();
    }

    /**
     * relativeArchive is resolved against the account root by isCached; a null value makes the
     * entry count as not cached.
     */
    public record Entry(ResourcePackType type, String resourceId, String displayName, String relativeArchive,
            String sha256, long size, long updatedAt, boolean owner, boolean publicResource, boolean platform) {
    }
}
