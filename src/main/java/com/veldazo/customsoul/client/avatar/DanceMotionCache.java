/*
 * Loads dance motion clips in the background and caches one future per project and motion file, so
 * callers can poll without blocking. clip() returns empty until the load finishes, and also after
 * a failed load. loading() tells a pending load apart from a missing or failed one, and ready()
 * polls the project's first motion file.
 */
package com.veldazo.customsoul.client.avatar;

import com.veldazo.customsoul.mmd.DanceProjectManager;
import com.veldazo.customsoul.mmd.VmdClip;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ConcurrentHashMap;

public final class DanceMotionCache {
    /**
     * Keyed by project id and file joined by a NUL character. A failed future stays cached until
     * clear(), so a failed file is not loaded again.
     */
    private static final Map<String, CompletableFuture<VmdClip>> CACHE = new ConcurrentHashMap<>();

    private DanceMotionCache() {
    }

    public static Optional<VmdClip> clip(String projectId, String motionFile) {
        if (projectId == null || projectId.isBlank() || motionFile == null || motionFile.isBlank()) {
            return Optional.empty();
        }
        String key = projectId + '\0' + motionFile;
        // computeIfAbsent starts at most one load per key, and supplyAsync runs it off the calling
        // thread. A missing resource becomes an exception, wrapped so the future completes
        // exceptionally.
        CompletableFuture<VmdClip> future = CACHE.computeIfAbsent(key, ignored -> CompletableFuture.supplyAsync(() -> {
            try {
                return VmdClip.load(DanceProjectManager.resolveResource(projectId, motionFile)
                        .orElseThrow(() -> new IllegalArgumentException("Dance motion not found")));
            } catch (Exception exception) {
                throw new CompletionException(exception);
            }
        }));
        // Returning before join() keeps the caller from waiting on a load that is still running.
        if (!future.isDone() || future.isCompletedExceptionally()) {
            return Optional.empty();
        }
        try {
            return Optional.of(future.join());
        } catch (Exception ignored) {
            return Optional.empty();
        }
    }

    /**
     * True while a load asked for by clip() has not finished.
     */
    public static boolean loading(String projectId, String motionFile) {
        // There are no null or blank checks here, so it only reports keys that clip() has stored.
        CompletableFuture<VmdClip> future = CACHE.get(projectId + '\0' + motionFile);
        return future != null && !future.isDone();
    }

    /**
     * Empty when the project cannot be loaded, lists no motion files, or its first clip is not
     * ready.
     */
    public static Optional<VmdClip> ready(String projectId) {
        return DanceProjectManager.load(projectId)
                .flatMap(project -> project.motionFiles().isEmpty() ? Optional.empty() : clip(projectId, project.motionFiles().get(0)));
    }

    public static void clear() {
        CACHE.clear();
    }
}
