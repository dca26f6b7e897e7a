/*
 * Thread-safe map from avatar type id to the provider that loads that type; the first provider
 * registered for an id keeps it.
 */
package com.veldazo.customsoul.api.internal;

import com.veldazo.customsoul.api.avatar.AvatarApi;
import com.veldazo.customsoul.api.avatar.AvatarProvider;

import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;

public final class AvatarRegistry implements AvatarApi {
    private final Map<ResourceLocation, AvatarProvider> providers = new ConcurrentHashMap<>();
    /**
     * putIfAbsent makes the check and the insert one atomic step, so two concurrent registrations
     * of one id cannot both succeed; the later one gets IllegalArgumentException and the existing
     * provider stays.
     */
    @Override public void registerAvatarProvider(ResourceLocation typeId, AvatarProvider provider) { Objects.requireNonNull(typeId, "typeId"); Objects.requireNonNull(provider, "provider"); if (providers.putIfAbsent(typeId, provider) != null) throw new IllegalArgumentException("Duplicate avatar provider: " + typeId); }
    @Override public Optional<AvatarProvider> getAvatarProvider(ResourceLocation typeId) { return Optional.ofNullable(providers.get(typeId)); }
}
