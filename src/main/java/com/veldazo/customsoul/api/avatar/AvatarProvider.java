package com.veldazo.customsoul.api.avatar;

/**
 * SPI for third-party Avatar runtimes.
 *
 * <p>Implementations may load PMX, glTF, VRM, or any future format.
 * They must not access, store, or expose the prohibited host renderer objects.</p>
 */
public interface AvatarProvider {
    /**
     * May throw any exception, so callers must handle a failed load.
     */
    AvatarInstance load(AvatarLoadContext context) throws Exception;
}
