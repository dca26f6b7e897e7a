/*
 * Keeps two independent registries, one for vision providers and one for speech input providers,
 * each a ConcurrentHashMap keyed by ResourceLocation. Registration is first-come: a second
 * provider under an id already used in the same map is refused, while one id may appear once in
 * each map. Lookups return an empty Optional when nothing is registered.
 */
package com.veldazo.customsoul.api.internal;

import com.veldazo.customsoul.api.input.InputApi;
import com.veldazo.customsoul.api.input.SpeechInputProvider;
import com.veldazo.customsoul.api.input.VisionProvider;

import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;

public final class InputRegistry implements InputApi {
    private final Map<ResourceLocation, VisionProvider> vision = new ConcurrentHashMap<>();
    private final Map<ResourceLocation, SpeechInputProvider> speech = new ConcurrentHashMap<>();

    @Override
    public void registerVisionProvider(ResourceLocation id, VisionProvider provider) {
        // requireNonNull runs before putIfAbsent, so a null id or provider throws
        // NullPointerException and leaves the map unchanged.
        if (vision.putIfAbsent(Objects.requireNonNull(id), Objects.requireNonNull(provider)) != null) {
            throw new IllegalArgumentException("Duplicate vision provider: " + id);
        }
    }

    @Override
    public void registerSpeechProvider(ResourceLocation id, SpeechInputProvider provider) {
        if (speech.putIfAbsent(Objects.requireNonNull(id), Objects.requireNonNull(provider)) != null) {
            throw new IllegalArgumentException("Duplicate speech provider: " + id);
        }
    }

    @Override public Optional<VisionProvider> vision(ResourceLocation id) { return Optional.ofNullable(vision.get(id)); }
    @Override public Optional<SpeechInputProvider> speech(ResourceLocation id) { return Optional.ofNullable(speech.get(id)); }
}
