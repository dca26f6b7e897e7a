package com.veldazo.customsoul.api.input;

import java.util.concurrent.CompletableFuture;

/**
 * Abstraction for vision endpoints.
 */
public interface VisionProvider {
    /**
     * Completed frames have already passed VisionFrame's size and dimension checks.
     */
    CompletableFuture<VisionFrame> capture();
}
