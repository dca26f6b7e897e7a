/*
 * Loads avatar instances in the background and caches one future per id, so callers poll ready()
 * without blocking. The first ready() for an id starts the load on the common async pool; later
 * calls return the instance once it completed normally. A failed load stays cached as a failed
 * future and is not retried until clear() drops every entry, closes loaded instances and resets
 * the failure log.
 */
package com.veldazo.customsoul.client.avatar;

import com.veldazo.customsoul.CustomSoulMod;
import com.veldazo.customsoul.api.CustomSoulApis;
import com.veldazo.customsoul.api.avatar.AvatarInstance;
import com.veldazo.customsoul.api.avatar.AvatarLoadContext;
import com.veldazo.customsoul.api.avatar.AvatarProvider;
import com.veldazo.customsoul.avatar.AvatarDefinition;
import com.veldazo.customsoul.resource.LocalResourceManager;

import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;

public final class AvatarClientCache {
    private static final Map<String, CompletableFuture<AvatarInstance>> CACHE = new ConcurrentHashMap<>();
    private static final Set<String> REPORTED_FAILURES = ConcurrentHashMap.newKeySet();

    private AvatarClientCache() {
    }

    public static Optional<AvatarInstance> ready(String avatarId) {
        // Null and the default id never start a load and always give empty.
        if (avatarId == null || avatarId.equals("customsoul:default")) {
            return Optional.empty();
        }
        CompletableFuture<AvatarInstance> future = CACHE.computeIfAbsent(avatarId, id -> CompletableFuture.supplyAsync(() -> load(id)));
        // Pending and failed futures both give empty, so join below runs only on a finished future
        // and does not block.
        if (!future.isDone() || future.isCompletedExceptionally()) {
            return Optional.empty();
        }
        try {
            return Optional.ofNullable(future.join());
        } catch (Exception ignored) {
            return Optional.empty();
        }
    }

    public static void clear() {
        // Finished instances are closed. Cancelling would not stop a load still running, so the
        // instance it yields is closed when it arrives; failed futures have nothing to close.
        CACHE.values().forEach(future -> {
            if (future.isDone() && !future.isCompletedExceptionally()) {
                try {
                    future.join().close();
                } catch (Exception ignored) {
                }
            } else {
                future.thenAccept(AvatarInstance::close);
            }
        });
        CACHE.clear();
        REPORTED_FAILURES.clear();
        MmdTextureCache.clear();
    }

    private static AvatarInstance load(String avatarId) {
        try {
            AvatarDefinition definition = LocalResourceManager.avatar(avatarId)
                    .orElseThrow(() -> new IllegalArgumentException("Avatar is not installed"));
            // A type of geckolib in any case maps to customsoul:geo; other types are only
            // lowercased, so MMD gives customsoul:mmd.
            String providerPath = definition.type().equalsIgnoreCase("geckolib") ? "geo" : definition.type();
            ResourceLocation providerId = ResourceLocation.fromNamespaceAndPath("customsoul", providerPath.toLowerCase(Locale.ROOT));
            AvatarProvider provider = CustomSoulApis.get().avatars()
                    .getAvatarProvider(providerId)
                    .orElseThrow(() -> new IllegalArgumentException("Avatar provider is not registered"));
            return provider.load(new AvatarLoadContext(avatarId, definition.rootDirectory()));
        } catch (Exception exception) {
            // The warning appears once per id until clear(); the id is reduced to letters, digits
            // and _.:- and the reason to one line of at most 200 characters.
            if (REPORTED_FAILURES.add(avatarId)) {
                String reason = exception.getMessage() == null ? exception.getClass().getSimpleName() : exception.getMessage();
                reason = reason.replaceAll("[\\r\\n]", " ");
                CustomSoulMod.LOGGER.warn("Avatar {} could not be loaded; using default appearance: {}",
                        avatarId.replaceAll("[^\\p{L}\\p{N}_.:-]", "_"), reason.substring(0, Math.min(reason.length(), 200)));
            }
            // Rethrowing completes the future exceptionally, which ready() reports as empty.
            throw new CompletionException(exception);
        }
    }
}
