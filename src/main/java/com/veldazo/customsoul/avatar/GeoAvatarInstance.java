/*
 * Pairs an avatar definition with its parsed Geo model; id and scale come straight from the
 * definition.
 */
package com.veldazo.customsoul.avatar;

import com.veldazo.customsoul.api.avatar.AvatarInstance;

public record GeoAvatarInstance(AvatarDefinition definition, GeoModelData model) implements AvatarInstance {
    @Override public String avatarId() { return definition.avatarId(); }
    @Override public float scale() { return definition.scale(); }
}
