/*
 * Sends one dialogue request along an ordered list of routes and builds a fresh provider for each
 * attempt. tryRoute picks the first route not in cooldown and calls its provider on copies of the
 * inputs. In handle, it returns a usable response, stops on cancellation or a terminal error,
 * retries a rate-limited route once after a delay, or records a cooldown and moves on to the next
 * index. Cooldowns sit in a static map keyed by route id, so every instance sees them, while
 * cancel works through this instance's flag and its active provider.
 */
package com.veldazo.customsoul.brain;

import com.google.gson.JsonArray;
import com.veldazo.customsoul.CustomSoulMod;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

/** Fails over between connection routes, separating transient failures from request errors. */
final class RoutedDialogueProvider implements DialogueProvider {

    /** How long a failed route is skipped before it is tried again. */
    private static final long FAILURE_COOLDOWN_MILLIS = 30_000L;

    /** Delay before the single retry of a rate-limited route. */
    private static final long RATE_LIMIT_BACKOFF_MILLIS = 2_500L;

    /** Cooldown state shared by every routed provider. */
    private static final Map<String, Long> FAILED_UNTIL = new ConcurrentHashMap<>();

    private final List<Route> routes;
    /**
     * The provider of the attempt in flight, kept so cancel can reach it and cleared when that
     * attempt finishes.
     */
    private final AtomicReference<DialogueProvider> active = new AtomicReference<>();
    /**
     * Checked at the start of every attempt, including a delayed retry, so once set no further
     * route is tried.
     */
    private final AtomicBoolean cancelled = new AtomicBoolean();

    RoutedDialogueProvider(List<Route> routes) {
        // Copied so later changes to the caller's list cannot shift the indexes a running chain
        // walks.
        this.routes = List.copyOf(routes);
    }

    /** A stable identity plus the provider it creates. */
    record Route(String id, Supplier<DialogueProvider> factory) {
    }

    @Override
    public CompletableFuture<DialogueResponse> complete(JsonArray messages, JsonArray tools) {
        // Clears a cancel left from an earlier request, so a cancel issued before this call does
        // not stop it.
        cancelled.set(false);
        return tryRoute(0, messages, tools, null, false);
    }

    @Override
    public void cancel() {
        cancelled.set(true);
        // getAndSet hands the provider out once, so it is cancelled at most once; with nothing in
        // flight only the flag changes.
        DialogueProvider provider = active.getAndSet(null);
        if (provider != null) {
            provider.cancel();
        }
    }

    private CompletableFuture<DialogueResponse> tryRoute(
            int start, JsonArray messages, JsonArray tools, Throwable previous, boolean retried) {
        if (cancelled.get()) {
            return CompletableFuture.failedFuture(new IllegalStateException("Request cancelled"));
        }
        // Negative only when start is past the last route, since a list that is wholly cooling
        // still gets one probe.
        int index = nextAvailable(start);
        if (index < 0) {
            // Reports the last failure when there is one, so the caller sees why the chain ended.
            return CompletableFuture.failedFuture(
                    previous == null ? new IllegalStateException("No dialogue route is configured") : previous);
        }
        Route route = routes.get(index);
        final DialogueProvider provider;
        // A factory that throws counts as a failed route: it gets a cooldown and the chain moves
        // on, carrying this error in case no route remains.
        try {
            provider = route.factory().get();
        } catch (Throwable error) {
            CustomSoulMod.LOGGER.warn("Dialogue route {} could not be created; trying the next one", route.id(), error);
            FAILED_UNTIL.put(route.id(), System.currentTimeMillis() + FAILURE_COOLDOWN_MILLIS);
            return tryRoute(index + 1, messages, tools, error, false);
        }
        active.set(provider);
        int next = index + 1;
        // Each attempt gets deep copies, so what one provider does to its arrays never reaches the
        // caller or a later route; null tools become an empty array.
        return provider
                .complete(messages.deepCopy(), tools == null ? new JsonArray() : tools.deepCopy())
                .handle((response, error) -> {
                    // Clears the slot only if it still holds this provider, so a provider set by a
                    // later attempt is kept.
                    active.compareAndSet(provider, null);
                    // A response with blank content and no tool calls is treated as
                    // INVALID_RESPONSE; a real success also lifts any cooldown on this route.
                    if (error == null && response != null
                            && (!response.content().isBlank() || !response.toolCalls().isEmpty())) {
                        FAILED_UNTIL.remove(route.id());
                        return CompletableFuture.completedFuture(response);
                    }
                    // Errors arrive wrapped by the future chain, so they are unwrapped before
                    // FailureKind classifies them.
                    Throwable cause = error == null
                            ? new IllegalStateException("Dialogue route returned an empty response") : unwrap(error);
                    FailureKind kind = error == null ? FailureKind.INVALID_RESPONSE
                            : FailureKind.fromError(cause);
                    // Cancellation passes straight through, with no cooldown and no fail-over.
                    if (kind == FailureKind.CANCELLED) {
                        return CompletableFuture.failedFuture(cause);
                    }
                    if (kind.terminal()) {
                        // The next route cannot be expected to accept a request this one rejected.
                        CustomSoulMod.LOGGER.warn(
                                "Dialogue route {} rejected the request ({}, {}); not failing over because"
                                        + " another provider cannot fix it",
                                route.id(), kind, cause.getMessage());
                        FAILED_UNTIL.put(route.id(), System.currentTimeMillis() + FAILURE_COOLDOWN_MILLIS);
                        return CompletableFuture.failedFuture(cause);
                    }
                    // retried is true only on the call made by delayedRetry, so a route gets one
                    // retry per request and a second rate limit falls through to fail-over; no
                    // cooldown is set before the retry.
                    if (kind.retrySameRoute() && !retried) {
                        // Retry the same route once; the wait runs on a delayed executor instead of blocking.
                        CustomSoulMod.LOGGER.info(
                                "Dialogue route {} is rate limited; retrying once", route.id());
                        return delayedRetry(route, index, messages, tools, cause);
                    }
                    CustomSoulMod.LOGGER.warn(
                            "Dialogue route {} failed ({}, {}); trying the next one",
                            route.id(), kind, cause.getMessage());
                    CustomSoulMod.LOGGER.debug("Dialogue route {} failure detail", route.id(), cause);
                    // Set before moving on, so other requests skip this route for the next 30
                    // seconds.
                    FAILED_UNTIL.put(route.id(), System.currentTimeMillis() + FAILURE_COOLDOWN_MILLIS);
                    return tryRoute(next, messages, tools, cause, false);
                })
                .thenCompose(value -> (CompletableFuture<DialogueResponse>) value);
    }

    private CompletableFuture<DialogueResponse> delayedRetry(
            Route route, int index, JsonArray messages, JsonArray tools, Throwable cause) {
        // The delayed executor completes the stage after 2.5 seconds without holding a thread; the
        // retry then restarts at the same index with retried set and still passes through the
        // cancel check.
        return CompletableFuture
                .<Void>supplyAsync(() -> null,
                        CompletableFuture.delayedExecutor(
                                RATE_LIMIT_BACKOFF_MILLIS,
                                TimeUnit.MILLISECONDS))
                .thenCompose(ignored -> tryRoute(index, messages, tools, cause, true));
    }

    private int nextAvailable(int start) {
        // Example: with routes A, B, C and start 0, if only A is cooling this returns 1; if all
        // three are cooling it returns 0, the first by index.
        long now = System.currentTimeMillis();
        int firstCooling = -1;
        for (int i = start; i < routes.size(); i++) {
            long failedUntil = FAILED_UNTIL.getOrDefault(routes.get(i).id(), 0L);
            if (failedUntil <= now) {
                return i;
            }
            if (firstCooling < 0) {
                firstCooling = i;
            }
        }
        // If every remaining route is cooling down, probe the earliest one instead of failing outright.
        return firstCooling;
    }

    private static Throwable unwrap(Throwable error) {
        // Peels off CompletionException and ExecutionException layers, stopping at a wrapper with
        // no cause, so a non-null input never yields null.
        Throwable value = error;
        while ((value instanceof CompletionException
                || value instanceof ExecutionException) && value.getCause() != null) {
            value = value.getCause();
        }
        return value;
    }
}
