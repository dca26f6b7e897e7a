/*
 * Static asynchronous entry points for browsing, downloading, applying and deleting resource
 * packs. Each runs through CompletableFuture's default async executor and throws
 * ResourceOperationException on failure. Every call opens a fresh ResourceCacheIndex keyed by the
 * configured API key and, where the network is needed, a fresh CloudResourceClient, so
 * configuration changes apply on the next call. Browsing falls back to the account's cache when
 * the cloud fails. Installing moves a downloaded candidate through inspection, hash check, archive
 * swap with backup, index update and install, undoing the swap and index change if a later step
 * fails. The only shared state is the set of categories the endpoint reported as not offered.
 */
package com.veldazo.customsoul.resource;

import com.veldazo.customsoul.CustomSoulMod;
import com.veldazo.customsoul.config.CustomSoulConfig;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ConcurrentHashMap;

public final class CloudResourceService {
    private CloudResourceService() {}

    /**
     * The offline flag is true when entries come from the cache alone. categoryAvailable is false
     * only when the listing request returned 404.
     */
    public record BrowseResult(List<CloudResourceEntry> entries, boolean offline, String notice,
            boolean categoryAvailable) {}

    /** Categories the configured endpoint has reported as not offered. */
    private static final Set<ResourcePackType> UNAVAILABLE_TYPES =
            ConcurrentHashMap.newKeySet();

    public static CompletableFuture<BrowseResult> browse(ResourcePackType type, ResourceFilter filter) {
        return CompletableFuture.supplyAsync(() -> {
            try {
                ResourceCacheIndex cache = cache();
                try {
                    List<CloudResourceEntry> remote = new CloudResourceClient().list(type, cache);
                    // A successful listing clears any earlier unavailable mark, so the category
                    // can recover within the session.
                    UNAVAILABLE_TYPES.remove(type);
                    // Cloud rows win over cached rows with the same id before the filter is
                    // applied.
                    return new BrowseResult(applyFilter(mergeOffline(remote, cache, type), filter), false,
                            "", true);
                } catch (ResourceException unavailable) {
                    if ("TYPE_UNAVAILABLE".equals(unavailable.errorCode())) {
                        UNAVAILABLE_TYPES.add(type);
                        // An unoffered category returns no entries and is not treated as offline,
                        // because the cloud answered.
                        return new BrowseResult(List.of(), false, "", false);
                    }
                    CustomSoulMod.LOGGER.warn("Cloud listing for {} failed ({}); showing cached entries",
                            type, unavailable.errorCode());
                    CustomSoulMod.LOGGER.debug("Cloud listing failure detail", unavailable);
                    // Any other cloud error, including a missing API key or a bad endpoint from
                    // the client constructor, shows the cached entries with a notice.
                    return new BrowseResult(applyFilter(offline(cache, type), filter), true,
                            "Cloud unavailable; showing this account's cache", true);
                } catch (Exception networkFailure) {
                    // Any other failure falls back to the local cache like a ResourceException does
                    CustomSoulMod.LOGGER.warn("Cloud listing for {} threw {}; showing cached entries",
                            type, networkFailure.getClass().getSimpleName());
                    CustomSoulMod.LOGGER.debug("Cloud listing failure detail", networkFailure);
                    return new BrowseResult(applyFilter(offline(cache, type), filter), true,
                            "Cloud unavailable; showing this account's cache", true);
                }
            } catch (Exception accountFailure) {
                CustomSoulMod.LOGGER.warn("Resource cache for the current account is unavailable: {}",
                        accountFailure.getMessage());
                CustomSoulMod.LOGGER.debug("Resource cache failure detail", accountFailure);
                // Reached when cache() fails or a cache read inside a fallback throws. The result
                // is empty and offline, with the exception text as the notice.
                return new BrowseResult(List.of(), true, safeMessage(accountFailure), true);
            }
        });
    }

    public static CompletableFuture<Path> downloadAndInstall(CloudResourceEntry entry) {
        return CompletableFuture.supplyAsync(() -> {
            try {
                ResourceCacheIndex cache = cache();
                // The digest is validated before any network work, since the downloaded file is
                // verified against it.
                if (entry.sha256() == null || !entry.sha256().matches("(?i)[0-9a-f]{64}")) throw new ResourceException("HASH_REQUIRED", "Cloud resource has no valid SHA-256");
                Path archiveDirectory = cache.archives(entry.type());
                Files.createDirectories(archiveDirectory);
                String fileName = safeFileName(entry.id()) + ".zip";
                // The download lands in a ".candidate" file beside the live archive and only
                // replaces the archive after inspection and the hash check. A mismatch therefore
                // leaves the installed archive untouched.
                Path candidate = archiveDirectory.resolve(fileName + ".candidate");
                Path archive = archiveDirectory.resolve(fileName);
                Path backup = archive.resolveSibling(archive.getFileName() + ".backup");
                try {
                    // Leftovers from an earlier interrupted attempt are cleared so they cannot be
                    // mistaken for this run's files.
                    Files.deleteIfExists(candidate);
                    Files.deleteIfExists(backup);
                    new CloudResourceClient().download(entry, candidate);
                    SecurePackInstaller.inspect(candidate, entry.type());
                    String hash = SecurePackInstaller.sha256(candidate);
                    if (!hash.equalsIgnoreCase(entry.sha256().strip())) throw new ResourceException("HASH_MISMATCH", "SHA-256 verification failed");
                    // The old index entry is captured before anything changes so the rollback can
                    // restore it, or remove the entry if there was none.
                    ResourceCacheIndex.Entry previousIndex = cache.get(entry.type(), entry.id());
                    if (Files.exists(archive)) move(archive, backup);
                    try {
                        move(candidate, archive);
                        // The index stores the archive path relative to the cache root, together
                        // with the verified hash and the size on disk.
                        cache.put(new ResourceCacheIndex.Entry(entry.type(), entry.id(), entry.name(), cache.root().relativize(archive).toString(), hash, Files.size(archive), entry.updatedAt(), entry.owner(), entry.publicResource(), entry.platform()));
                        LocalResourceManager.install(archive, entry.type(), hash);
                        // The backup is dropped only after the install has succeeded.
                        Files.deleteIfExists(backup);
                    } catch (Exception installFailure) {
                        // Restore the previous archive and index entry
                        Files.deleteIfExists(archive);
                        // The old archive returns only if a backup was taken, so a failed first
                        // install leaves no archive.
                        if (Files.exists(backup)) move(backup, archive);
                        try {
                            if (previousIndex == null) cache.remove(entry.type(), entry.id());
                            else cache.put(previousIndex);
                        } catch (Exception ignored) {}
                        throw installFailure;
                    }
                    return archive;
                } finally { Files.deleteIfExists(candidate); }
            } catch (Exception exception) { throw new ResourceOperationException(safeMessage(exception), exception); }
        });
    }

    public static CompletableFuture<Path> applyCached(ResourcePackType type, String id) {
        return CompletableFuture.supplyAsync(() -> {
            try {
                ResourceCacheIndex cache = cache();
                ResourceCacheIndex.Entry entry = cache.get(type, id);
                if (entry == null) throw new ResourceException("CACHE_MISSING", "No cached copy for this account");
                // Normalizing and then requiring a path under the root stops an index entry
                // containing ".." from pointing outside the cache.
                Path archive = cache.root().resolve(entry.relativeArchive()).normalize();
                if (!archive.startsWith(cache.root()) || !Files.isRegularFile(archive)) throw new ResourceException("CACHE_MISSING", "Cached file is missing");
                // Reinstalls from the local archive using the stored hash, with no network call.
                LocalResourceManager.install(archive, type, entry.sha256());
                return archive;
            } catch (Exception exception) { throw new ResourceOperationException(safeMessage(exception), exception); }
        });
    }

    public static CompletableFuture<Void> deleteCached(ResourcePackType type, String id) {
        return CompletableFuture.runAsync(() -> {
            try {
                ResourceCacheIndex cache = cache();
                ResourceCacheIndex.Entry entry = cache.get(type, id);
                // An unknown id is a no-op. An archive path outside the root is left on disk, but
                // its index entry is still removed.
                if (entry != null) {
                    Path archive = cache.root().resolve(entry.relativeArchive()).normalize();
                    if (archive.startsWith(cache.root())) Files.deleteIfExists(archive);
                    cache.remove(type, id);
                }
            } catch (Exception exception) { throw new ResourceOperationException(safeMessage(exception), exception); }
        });
    }

    public static CompletableFuture<Void> clearCurrentAccountCache() {
        return CompletableFuture.runAsync(() -> {
            try { cache().clearCurrentAccount(); }
            catch (Exception exception) { throw new ResourceOperationException(safeMessage(exception), exception); }
        });
    }

    private static ResourceCacheIndex cache() throws ResourceException {
        // A new index is built on each call from the current API key, so the cache follows
        // whichever account is configured.
        return new ResourceCacheIndex(CustomSoulConfig.get().resource.apiKey);
    }
    /**
     * For example, remote {a, b} and cache {b, c} give a, the remote b and c, then sorted by name.
     */
    private static List<CloudResourceEntry> mergeOffline(List<CloudResourceEntry> remote, ResourceCacheIndex cache, ResourcePackType type) {
        Map<String, CloudResourceEntry> merged = new LinkedHashMap<>();
        remote.forEach(entry -> merged.put(entry.id(), entry));
        for (CloudResourceEntry cached : offline(cache, type)) merged.putIfAbsent(cached.id(), cached);
        return merged.values().stream().sorted(Comparator.comparing(CloudResourceEntry::name)).toList();
    }
    private static List<CloudResourceEntry> offline(ResourceCacheIndex cache, ResourcePackType type) {
        List<CloudResourceEntry> values = new ArrayList<>();
        for (ResourceCacheIndex.Entry entry : cache.entries().values()) {
            // Cache-only rows get an empty download URL and are always marked cached.
            if (entry.type() == type) values.add(new CloudResourceEntry(entry.resourceId(), entry.type(), entry.displayName(), entry.size(), entry.updatedAt(), entry.owner(), entry.publicResource(), entry.platform(), "", entry.sha256(), true));
        }
        values.sort(Comparator.comparing(CloudResourceEntry::name));
        return values;
    }
    private static List<CloudResourceEntry> applyFilter(List<CloudResourceEntry> values, ResourceFilter filter) {
        // A null filter behaves like ALL.
        ResourceFilter effective = filter == null ? ResourceFilter.ALL : filter;
        return values.stream().filter(entry -> switch (effective) {
            case ALL -> true;
            case MINE -> entry.owner();
            case PUBLIC -> entry.publicResource();
            case PLATFORM -> entry.platform();
        }).toList();
    }
    private static String safeFileName(String id) throws ResourceException {
        // Uses the same id rule as the client. ':' becomes "%3A" for the file name, so "a:b" is
        // stored as "a%3Ab.zip" and never shares a file with "a_b".
        if (id == null || !id.matches("[\\p{L}\\p{N}._:-]{2,128}") || id.contains("..")) throw new ResourceException("INVALID_ID", "Invalid resource id");
        // The first ':' check assumes ids have already passed the same pattern as
        // CloudResourceClient.validId.
        return id.replace(":", "%3A");
    }
    private static void move(Path source, Path target) throws IOException {
        // Tries an atomic replace first. If that move throws IOException, including when atomic
        // moves are not supported, it retries with a plain replacing move.
        try { Files.move(source, target, StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING); }
        catch (IOException ignored) { Files.move(source, target, StandardCopyOption.REPLACE_EXISTING); }
    }
    private static String safeMessage(Throwable throwable) {
        // One level of CompletionException is unwrapped so the user sees the underlying message. A
        // null message falls back to generic text.
        Throwable value = throwable instanceof CompletionException && throwable.getCause() != null ? throwable.getCause() : throwable;
        return value.getMessage() == null ? "Resource operation failed" : value.getMessage();
    }

    /**
     * Whether this type has not been observed unavailable in this session.
     * The answer may still change after the next network attempt.
     */
    public static boolean isCategoryAvailable(ResourcePackType type) {
        return !UNAVAILABLE_TYPES.contains(type);
    }

    /**
     * Unchecked so it can be thrown from supplyAsync and runAsync lambdas. The private constructor
     * means only this class creates it.
     */
    public static final class ResourceOperationException extends RuntimeException {
        private ResourceOperationException(String message, Throwable cause) { super(message, cause); }
    }
}
