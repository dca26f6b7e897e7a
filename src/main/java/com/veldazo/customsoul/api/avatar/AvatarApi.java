/*
 * Registry mapping avatar ResourceLocations to providers; lookup yields an empty Optional when no
 * provider is found.
 */
package com.veldazo.customsoul.api.avatar;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

/**
 * Runtime registry for third-party Avatar providers.
 */
public interface AvatarApi {
    void registerAvatarProvider(ResourceLocation avatarId, AvatarProvider provider);

    Optional<AvatarProvider> getAvatarProvider(ResourceLocation avatarId);
}
