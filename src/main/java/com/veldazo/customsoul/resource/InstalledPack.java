/*
 * Immutable description of one installed pack: its type, identity, version and directory.
 */
package com.veldazo.customsoul.resource;

import java.nio.file.Path;

public record InstalledPack(ResourcePackType type, String id, String name, String version, Path directory) {}
