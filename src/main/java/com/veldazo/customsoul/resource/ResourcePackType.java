/*
 * Each constant fixes a manifest file name, a file-count cap, per-file and total byte caps, and
 * allowed extensions written lowercase with the leading dot. CHARACTER allows 128 files of up to
 * 192 MiB, 512 MiB in total. SKILL_PACK allows 64 files of up to 16 MiB, 32 MiB in total.
 */
package com.veldazo.customsoul.resource;

import java.util.Set;

public enum ResourcePackType {
    CHARACTER("character.json", 128, 192L * 1024 * 1024, 512L * 1024 * 1024,
            Set.of(".json", ".pmx", ".pmd", ".vmd", ".png", ".jpg", ".jpeg", ".bmp", ".tga", ".sph", ".spa", ".wav", ".ogg", ".mp3")),
    SKILL_PACK("skillpack.json", 64, 16L * 1024 * 1024, 32L * 1024 * 1024,
            Set.of(".json", ".mcfunction", ".png", ".ogg"));

    private final String manifestName;
    private final int maxFiles;
    private final long maxSingleFileBytes;
    private final long maxTotalBytes;
    private final Set<String> allowedExtensions;

    ResourcePackType(String manifestName, int maxFiles, long maxSingleFileBytes,
                     long maxTotalBytes, Set<String> allowedExtensions) {
        this.manifestName = manifestName;
        this.maxFiles = maxFiles;
        this.maxSingleFileBytes = maxSingleFileBytes;
        this.maxTotalBytes = maxTotalBytes;
        this.allowedExtensions = allowedExtensions;
    }

    public String manifestName() {
        return manifestName;
    }

    public int maxFiles() {
        return maxFiles;
    }

    public long maxSingleFileBytes() {
        return maxSingleFileBytes;
    }

    public long maxTotalBytes() {
        return maxTotalBytes;
    }

    /**
     * This is the Set.of instance itself, which is immutable, so callers cannot alter a type's
     * allowed extensions.
     */
    public Set<String> allowedExtensions() {
        return allowedExtensions;
    }
}
