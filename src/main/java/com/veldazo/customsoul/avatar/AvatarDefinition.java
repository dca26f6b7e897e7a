/*
 * Describes one installed avatar: id, type, paths for the model, texture and motions, plus player
 * name, scale and physics flag.
 */
package com.veldazo.customsoul.avatar;

import java.nio.file.Path;

public record AvatarDefinition(
        String avatarId,
        String type,
        Path rootDirectory,
        Path model,
        Path texture,
        String playerName,
        float scale,
        boolean physics,
        Path idleMotion,
        Path walkMotion,
        Path talkMotion
) {}
