/*
 * Loads a player-model avatar after checking that the installed definition exists and has type
 * player.
 */
package com.veldazo.customsoul.avatar;

import com.veldazo.customsoul.api.avatar.AvatarInstance;
import com.veldazo.customsoul.api.avatar.AvatarLoadContext;
import com.veldazo.customsoul.api.avatar.AvatarProvider;
import com.veldazo.customsoul.resource.LocalResourceManager;

public final class PlayerAvatarProvider implements AvatarProvider {
    @Override
    public AvatarInstance load(AvatarLoadContext context) {
        AvatarDefinition definition = LocalResourceManager.avatar(context.avatarId()).orElseThrow(() -> new IllegalArgumentException("Avatar is not installed"));
        // The check ignores case, so "Player" passes; a null type fails because equalsIgnoreCase
        // returns false for null.
        if (!"player".equalsIgnoreCase(definition.type())) throw new IllegalArgumentException("Avatar is not a player model");
        return new PlayerAvatarInstance(definition);
    }
}
