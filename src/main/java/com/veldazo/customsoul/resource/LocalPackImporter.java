/*
 * Finds ZIP archives in the customsoul "import" folder under the Forge config directory, installs
 * each one and then moves it into "import/done" or "import/failed". pendingArchives supplies the
 * files to importAll. importAll classifies each file with PackArchiveType, installs the recognised
 * ones through LocalResourceManager.install, and gives the archive to quarantine, which uses
 * uniqueTarget to avoid overwriting earlier imports. The directory accessors create their folder
 * on every call. importAll returns a Report holding an immutable list of per-file results and the
 * installed and failed counts.
 */
package com.veldazo.customsoul.resource;

import com.veldazo.customsoul.CustomSoulMod;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.stream.Stream;

import net.minecraftforge.fml.loading.FMLPaths;

/**
 * Imports local ZIP packs from the configuration directory import folder.
 */
public final class LocalPackImporter {
    private LocalPackImporter() {}

    public static Path importDirectory() {
        return directory("import");
    }

    public static Path doneDirectory() {
        return directory("import/done");
    }

    public static Path failedDirectory() {
        return directory("import/failed");
    }

    /**
     * Creates the directory and any missing parents on each call. If creation fails, only a
     * warning is logged and the path is still returned, so the caller's later listing or move is
     * what fails.
     */
    private static Path directory(String relative) {
        Path path = FMLPaths.CONFIGDIR.get().resolve("customsoul").resolve(relative);
        try {
            Files.createDirectories(path);
        } catch (IOException exception) {
            CustomSoulMod.LOGGER.warn("Could not create pack import directory {}", path);
        }
        return path;
    }

    /**
     * Keeps only direct regular files whose name ends in ".zip" in any letter case, such as
     * "Pack.ZIP". Files are sorted by name so the import order is stable. A listing failure
     * returns an empty list instead of throwing.
     */
    public static List<Path> pendingArchives() {
        try (Stream<Path> files = Files.list(importDirectory())) {
            return files.filter(Files::isRegularFile)
                    .filter(path -> path.getFileName().toString().toLowerCase(Locale.ROOT)
                            .endsWith(".zip"))
                    .sorted(Comparator.comparing(path -> path.getFileName().toString()))
                    .toList();
        } catch (IOException exception) {
            CustomSoulMod.LOGGER.warn("Could not list the pack import directory");
            return List.of();
        }
    }

    /** One archive's outcome: which file, what it was, whether it landed, and a result code. */
    public record EntryResult(String fileName, ResourcePackType type, boolean installed, String code) {}

    /** What one import pass did, per file and in total. */
    public record Report(List<EntryResult> results, int installed, int failed) {
        public boolean isEmpty() {
            return results.isEmpty();
        }

        public int total() {
            return results.size();
        }
    }

    /**
     * Installs every pending archive and records each outcome in the report, then moves the
     * archive into the done or failed directory.
     */
    public static Report importAll() {
        List<EntryResult> results = new ArrayList<>();
        int installed = 0;
        int failed = 0;
        // Every archive ends in exactly one result code, so one bad archive never stops the rest
        // of the pass.
        for (Path archive : pendingArchives()) {
            String fileName = archive.getFileName().toString();
            ResourcePackType type = null;
            String code;
            boolean ok = false;
            try {
                PackArchiveType.Kind kind = PackArchiveType.detect(archive);
                type = PackArchiveType.typeOf(kind);
                // A null type means detect found both manifests (AMBIGUOUS) or neither (UNKNOWN).
                // UNKNOWN is reported as MANIFEST_MISSING.
                if (type == null) {
                    code = kind == PackArchiveType.Kind.AMBIGUOUS
                            ? "AMBIGUOUS_PACK" : "MANIFEST_MISSING";
                } else {
                    // The expected hash is null here. LocalResourceManager.install rescans all
                    // local resources, so every successful archive triggers a full rescan.
                    LocalResourceManager.install(archive, type, null);
                    code = "INSTALLED";
                    ok = true;
                }
            } catch (ResourceException exception) {
                // A ResourceException supplies its own code. Any other exception is logged with
                // its stack trace and reported as INSTALL_FAILED.
                code = exception.errorCode();
            } catch (Exception exception) {
                CustomSoulMod.LOGGER.warn("Unexpected failure importing {}", fileName, exception);
                code = "INSTALL_FAILED";
            }
            if (ok) {
                installed++;
            } else {
                failed++;
            }
            results.add(new EntryResult(fileName, type, ok, code));
            // The move runs whatever the outcome, so a processed archive leaves the import folder
            // and is not retried on the next pass. If the move fails, the archive stays where it
            // is and is picked up again.
            quarantine(archive, ok);
        }
        return new Report(List.copyOf(results), installed, failed);
    }

    private static void quarantine(Path archive, boolean succeeded) {
        Path directory = succeeded ? doneDirectory() : failedDirectory();
        try {
            Files.move(archive, uniqueTarget(directory, archive.getFileName().toString()),
                    StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException exception) {
            CustomSoulMod.LOGGER.warn("Could not move imported archive {}", archive.getFileName());
        }
    }

    /**
     * Picks a free name in the target folder. For example, if "pack.zip" exists it tries
     * "pack-2.zip" up to "pack-999.zip", then falls back to a millisecond timestamp suffix. A
     * leading dot is not treated as an extension, so ".zip" becomes ".zip-2".
     */
    private static Path uniqueTarget(Path directory, String fileName) {
        Path candidate = directory.resolve(fileName);
        if (!Files.exists(candidate)) {
            return candidate;
        }
        String base = fileName;
        String extension = "";
        int dot = fileName.lastIndexOf('.');
        if (dot > 0) {
            base = fileName.substring(0, dot);
            extension = fileName.substring(dot);
        }
        for (int index = 2; index < 1000; index++) {
            candidate = directory.resolve(base + "-" + index + extension);
            if (!Files.exists(candidate)) {
                return candidate;
            }
        }
        return directory.resolve(base + "-" + System.currentTimeMillis() + extension);
    }
}
