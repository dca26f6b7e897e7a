package com.veldazo.customsoul.api.input;

import java.util.concurrent.CompletableFuture;

/**
 * Abstraction for speech input endpoints.
 * captureAndTranscribe completes with a transcript of the captured speech.
 */
public interface SpeechInputProvider {
    /**
     * Completes asynchronously, so callers should not block the game thread waiting on it.
     */
    CompletableFuture<String> captureAndTranscribe();

    void cancel();
}
