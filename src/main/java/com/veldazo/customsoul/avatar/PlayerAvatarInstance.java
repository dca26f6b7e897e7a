/*
 * Player-model avatar backed only by its definition; id and scale are read from it.
 */
package com.veldazo.customsoul.avatar;

import com.veldazo.customsoul.api.avatar.AvatarInstance;

public record PlayerAvatarInstance(AvatarDefinition definition) implements AvatarInstance {
    @Override public String avatarId() { return definition.avatarId(); }
    @Override public float scale() { return definition.scale(); }
}
