package com.veldazo.customsoul.api.avatar;

import java.nio.file.Path;

/**
 * Immutable input passed to an Avatar provider.
 *
 * @param avatarId resource identity, RL format is namespace:path
 * @param rootDirectory provider-owned directory
 */
public record AvatarLoadContext(String avatarId, Path rootDirectory) {}
