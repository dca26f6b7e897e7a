package com.veldazo.customsoul.api.avatar;

import java.util.Optional;

/**
 * Runtime-owned handle for a loaded Avatar.
 *
 * <p>Implementations must encapsulate native handles such as renderer instances.
 * Core Agent services interact only with this interface.</p>
 */
public interface AvatarInstance extends AutoCloseable {
    String avatarId();

    float scale();

    /**
     * Empty by default, for avatars with nothing to draw.
     */
    default Optional<AvatarRenderer> renderer() {
        return Optional.empty();
    }

    /**
     * No-op by default; override it to release native handles.
     */
    @Override
    default void close() {
    }
}
