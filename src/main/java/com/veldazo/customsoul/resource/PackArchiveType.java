/*
 * Sorts a pack ZIP into a kind by which manifest files sit at the archive's root, without
 * extracting anything. detect uses rootManifests to see whether the character manifest, the skill
 * pack manifest, both or neither are present. typeOf maps that kind to a ResourcePackType, or to
 * null when the archive cannot be installed as a single type.
 */
package com.veldazo.customsoul.resource;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class PackArchiveType {
    private PackArchiveType() {
    }

    public enum Kind {
        CHARACTER,
        SKILL_PACK,
        AMBIGUOUS,
        UNKNOWN
    }

    /**
     * Both manifests give AMBIGUOUS and neither gives UNKNOWN. For example, an archive holding
     * only "sub/character.json" is UNKNOWN.
     */
    public static Kind detect(Path archive) throws ResourceException {
        Set<String> manifests = rootManifests(archive);
        boolean character = manifests.contains(ResourcePackType.CHARACTER.manifestName());
        boolean skillPack = manifests.contains(ResourcePackType.SKILL_PACK.manifestName());
        if (character && skillPack) {
            return Kind.AMBIGUOUS;
        }
        if (character) {
            return Kind.CHARACTER;
        }
        if (skillPack) {
            return Kind.SKILL_PACK;
        }
        return Kind.UNKNOWN;
    }

    public static ResourcePackType typeOf(Kind kind) {
        return switch (kind) {
            case CHARACTER -> ResourcePackType.CHARACTER;
            case SKILL_PACK -> ResourcePackType.SKILL_PACK;
            case AMBIGUOUS, UNKNOWN -> null;
        };
    }

    /**
     * A missing or non-regular file and an unreadable ZIP both raise INVALID_ARCHIVE. Entry names
     * are decoded as UTF-8.
     */
    public static Set<String> rootManifests(Path archive) throws ResourceException {
        if (archive == null || !Files.isRegularFile(archive)) {
            throw new ResourceException("INVALID_ARCHIVE", "Archive not found");
        }
        Set<String> found = new LinkedHashSet<>();
        try (ZipFile zip = new ZipFile(archive.toFile(), StandardCharsets.UTF_8)) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                if (entry.isDirectory()) {
                    continue;
                }
                String name = entry.getName();
                // Skipping names with either separator means a manifest nested in a folder, such
                // as "pack/character.json", is not counted.
                if (name.indexOf('/') >= 0 || name.indexOf('\\') >= 0) {
                    continue;
                }
                if (name.equals(ResourcePackType.CHARACTER.manifestName())
                        || name.equals(ResourcePackType.SKILL_PACK.manifestName())) {
                    found.add(name);
                }
            }
        } catch (IOException exception) {
            throw new ResourceException("INVALID_ARCHIVE", "Malformed or corrupted ZIP", exception);
        }
        return found;
    }
}
