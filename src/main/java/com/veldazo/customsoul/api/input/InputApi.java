/*
 * Registries for vision and speech input providers, each keyed by ResourceLocation; the lookups
 * return an empty Optional when nothing matches the id.
 */
package com.veldazo.customsoul.api.input;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

/**
 * Runtime registry for external input providers.
 */
public interface InputApi {
    void registerVisionProvider(ResourceLocation providerId, VisionProvider provider);

    void registerSpeechProvider(ResourceLocation providerId, SpeechInputProvider provider);

    Optional<VisionProvider> vision(ResourceLocation providerId);

    Optional<SpeechInputProvider> speech(ResourceLocation providerId);
}
