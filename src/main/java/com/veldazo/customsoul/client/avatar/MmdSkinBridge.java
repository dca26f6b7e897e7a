/*
 * Connects avatar rendering to an optional skin mod: each public entry point first checks that a
 * mod with id "mmdskin" is loaded and then delegates to MmdSkinHook. Every hook call catches any
 * Throwable, so a missing or failing hook becomes false, an empty list, a default directory or a
 * log line. Avatar ids with the "mmdskin:" or "local:" prefix are handled here, and the text after
 * the prefix names the model folder. The first call to isModelReady or models also copies model
 * folders from an older config location into the current model directory, once per JVM.
 */
package com.veldazo.customsoul.client.avatar;

import com.mojang.blaze3d.vertex.PoseStack;
import com.veldazo.customsoul.CustomSoulMod;
import com.veldazo.customsoul.entity.AgentEntity;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.text.Normalizer;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Stream;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.loading.FMLPaths;

public final class MmdSkinBridge {
    public static final String AVATAR_PREFIX = "mmdskin:";
    /**
     * Per-folder migration caps of 512 MiB and 256 files; only files whose extension is in
     * MIGRATION_EXTENSIONS count toward them.
     */
    private static final long MAX_MIGRATION_BYTES = 512L * 1024L * 1024L;
    private static final int MAX_MIGRATION_FILES = 256;
    private static final Set<String> MIGRATION_EXTENSIONS = Set.of(
            ".pmx", ".pmd", ".vmd", ".vpd", ".png", ".jpg", ".jpeg", ".bmp", ".tga",
            ".sph", ".spa", ".wav", ".ogg", ".mp3", ".json", ".properties");
    private static final AtomicBoolean LEGACY_MIGRATION_DONE = new AtomicBoolean();
    private static volatile boolean initialized;

    private MmdSkinBridge() {
    }

    public static boolean available() {
        return ModList.get().isLoaded("mmdskin");
    }

    public static void initialize(EntityRendererProvider.Context context) {
        // initialized is set only after the hook returns normally, so a failed initialization is
        // logged and a later call tries again.
        if (!available() || initialized) {
            return;
        }
        try {
            MmdSkinHook.initialize(context);
            initialized = true;
        } catch (Throwable error) {
            CustomSoulMod.LOGGER.error(
                    "MmdSkin could not be initialised; avatars will fall back to the default appearance", error);
        }
    }

    /**
     * Accepts either prefix only when something follows it: "mmdskin:" alone is false,
     * "local:alex" is true, and null is false.
     */
    public static boolean handles(String avatarId) {
        return avatarId != null
                && (avatarId.startsWith(AVATAR_PREFIX) && avatarId.length() > AVATAR_PREFIX.length()
                || avatarId.startsWith("local:") && avatarId.length() > "local:".length());
    }

    public static String avatarId(String folderName) {
        return AVATAR_PREFIX + folderName;
    }

    /**
     * Strips whichever prefix is present; null or an unrecognised id gives an empty string, the
     * same result as a bare prefix.
     */
    public static String modelName(String avatarId) {
        if (avatarId == null) {
            return "";
        }
        if (avatarId.startsWith(AVATAR_PREFIX)) {
            return avatarId.substring(AVATAR_PREFIX.length());
        }
        if (avatarId.startsWith("local:")) {
            return avatarId.substring("local:".length());
        }
        return "";
    }

    /**
     * Runs the one-time migration first, so copying happens before the hook is consulted.
     */
    public static boolean isModelReady(AgentEntity entity) {
        if (!available()) {
            return false;
        }
        migrateLegacyModels();
        try {
            return MmdSkinHook.isModelReady(entity);
        } catch (Throwable error) {
            return false;
        }
    }

    /**
     * Returns false when the mod is absent or the hook throws; errors here are swallowed without
     * logging, unlike in initialize, reload and clear.
     */
    public static boolean render(
            AgentEntity entity,
            float entityYaw,
            float partialTick,
            PoseStack poseStack,
            MultiBufferSource bufferSource,
            int packedLight) {
        if (!available()) {
            return false;
        }
        try {
            return MmdSkinHook.render(
                    entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
        } catch (Throwable error) {
            return false;
        }
    }

    public static List<ModelEntry> models() {
        if (!available()) {
            return List.of();
        }
        migrateLegacyModels();
        try {
            return MmdSkinHook.models();
        } catch (Throwable error) {
            return List.of();
        }
    }

    public static Path modelDirectory() {
        if (available()) {
            try {
                return MmdSkinHook.modelDirectory();
            } catch (Throwable error) {
                CustomSoulMod.LOGGER.debug("MmdSkin model directory could not be resolved", error);
            }
        }
        // Used when the mod is absent or the hook cannot resolve a path; the migration below
        // copies into whichever directory this returns.
        return FMLPaths.CONFIGDIR.get().resolve("3d-skin").resolve("EntityPlayer");
    }

    public static void reload() {
        if (!available()) {
            return;
        }
        try {
            MmdSkinHook.reload();
        } catch (Throwable error) {
            CustomSoulMod.LOGGER.debug("MmdSkin reload failed", error);
        }
    }

    public static void clear() {
        if (!available()) {
            return;
        }
        try {
            MmdSkinHook.clear();
        } catch (Throwable error) {
            CustomSoulMod.LOGGER.debug("MmdSkin cleanup failed", error);
        }
    }

    public record ModelEntry(String folderName, String displayName, String format, String size) {
    }

    /**
     * Executes at most once per client JVM.  A partially copied target is never indexed; the
     * source is preserved so a transient I/O fault cannot permanently lose the user's model files.
     */
    private static void migrateLegacyModels() {
        // The flag is set before any work, so a migration that fails or finds nothing is not
        // retried in this JVM.
        if (!LEGACY_MIGRATION_DONE.compareAndSet(false, true)) {
            return;
        }
        Path legacyRoot = FMLPaths.CONFIGDIR.get()
                .resolve("customsoul").resolve("models").toAbsolutePath().normalize();
        // A missing legacy root, or one that is a symbolic link, ends migration quietly.
        if (!Files.isDirectory(legacyRoot, LinkOption.NOFOLLOW_LINKS)
                || Files.isSymbolicLink(legacyRoot)) {
            return;
        }
        try (Stream<Path> children = Files.list(legacyRoot)) {
            for (Path source : children
                    .filter(path -> Files.isDirectory(path, LinkOption.NOFOLLOW_LINKS))
                    .filter(path -> !Files.isSymbolicLink(path))
                    .toList()) {
                // Folder names are sanitised before use; names that reduce to nothing, such as
                // "..", are skipped.
                String folderName = legacyFolderName(source.getFileName().toString());
                if (folderName.isBlank()) {
                    continue;
                }
                // Resolved per folder; the startsWith check keeps the target inside the model
                // directory, and an existing target is never overwritten, so a folder already
                // there under that name is kept.
                Path root = modelDirectory().toAbsolutePath().normalize();
                Path target = root.resolve(folderName).normalize();
                if (!target.startsWith(root) || Files.exists(target)) {
                    continue;
                }
                // An exception from one folder propagates out of the loop, so later folders are
                // left unmigrated and one warning is logged.
                migrateModelDirectory(source, target);
            }
        } catch (Exception exception) {
            CustomSoulMod.LOGGER.warn("Could not migrate legacy Custom Soul models", exception);
        }
    }

    private static void migrateModelDirectory(Path source, Path target) throws Exception {
        // Files are staged in a sibling folder named after the target plus
        // ".customsoul-importing"; a leftover staging folder from an earlier attempt is deleted
        // first.
        Path temporary = target.resolveSibling(target.getFileName() + ".customsoul-importing");
        deleteTree(temporary);
        Files.createDirectories(temporary);
        long totalBytes = 0L;
        int fileCount = 0;
        boolean hasModel = false;
        try {
            try (Stream<Path> entries = Files.walk(source)) {
                // Sorting the walked paths puts each directory before the entries under it, since
                // a parent path is a prefix of its children's.
                for (Path entry : entries.sorted().toList()) {
                    if (entry.equals(source)) {
                        continue;
                    }
                    // A symbolic link anywhere in the tree aborts the whole folder rather than
                    // skipping that entry.
                    if (Files.isSymbolicLink(entry)) {
                        throw new SecurityException("Legacy model contains a symbolic link");
                    }
                    Path relative = source.relativize(entry);
                    Path output = temporary.resolve(relative).normalize();
                    if (!output.startsWith(temporary)) {
                        throw new SecurityException("Legacy model path escapes destination");
                    }
                    if (Files.isDirectory(entry, LinkOption.NOFOLLOW_LINKS)) {
                        Files.createDirectories(output);
                        continue;
                    }
                    // Files that are not regular, or whose lower-cased extension is not listed,
                    // are skipped silently and do not count toward the limits.
                    String extension = extension(entry);
                    if (!Files.isRegularFile(entry, LinkOption.NOFOLLOW_LINKS)
                            || !MIGRATION_EXTENSIONS.contains(extension)) {
                        continue;
                    }
                    long size = Files.size(entry);
                    totalBytes += size;
                    fileCount++;
                    hasModel |= extension.equals(".pmx") || extension.equals(".pmd");
                    // The check runs after counting but before copying, so the 257th listed file,
                    // or the file that takes the total past 512 MiB, aborts the folder.
                    if (fileCount > MAX_MIGRATION_FILES || totalBytes > MAX_MIGRATION_BYTES) {
                        throw new SecurityException("Legacy model exceeds migration limits");
                    }
                    // Parents are created here too, so a file can be copied even if its directory
                    // entry has not been seen yet.
                    Files.createDirectories(output.getParent());
                    Files.copy(entry, output, StandardCopyOption.COPY_ATTRIBUTES);
                }
            }
            // A folder with no .pmx or .pmd file is not installed: its staging copy is removed and
            // no error is raised.
            if (!hasModel) {
                deleteTree(temporary);
                return;
            }
            try {
                // The atomic rename makes the target appear complete in one step where the file
                // system supports it; otherwise a plain move is tried.
                Files.move(temporary, target, StandardCopyOption.ATOMIC_MOVE);
            } catch (IOException atomicFailure) {
                Files.move(temporary, target);
            }
        } catch (Exception exception) {
            deleteTree(temporary);
            throw exception;
        }
    }

    /**
     * Applies NFKC, lower-cases, replaces each run of characters other than letters, digits, '_',
     * '.' and '-' with one '_', trims leading and trailing '_', '.' and '-', then cuts to 112
     * characters, a cut that can leave a trailing separator; "My Model (v2)!" becomes
     * "my_model_v2".
     */
    private static String legacyFolderName(String name) {
        String normalized = Normalizer.normalize(name, Normalizer.Form.NFKC)
                .toLowerCase(Locale.ROOT).replaceAll("[^\\p{L}\\p{N}_.-]+", "_")
                .replaceAll("^[_.-]+|[_.-]+$", "");
        return normalized.substring(0, Math.min(normalized.length(), 112));
    }

    /**
     * Returns the lower-cased suffix from the last dot, dot included, so "Body.PMX" gives ".pmx";
     * a name with no dot gives an empty string.
     */
    private static String extension(Path path) {
        String name = path.getFileName().toString().toLowerCase(Locale.ROOT);
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot);
    }

    /**
     * Deletes the deepest paths first by walking in reverse sorted order, so each directory is
     * empty when it is removed; a root that does not exist is left alone.
     */
    private static void deleteTree(Path root) throws IOException {
        if (!Files.exists(root, LinkOption.NOFOLLOW_LINKS)) {
            return;
        }
        try (Stream<Path> entries = Files.walk(root)) {
            for (Path path : entries.sorted(Comparator.reverseOrder()).toList()) {
                Files.deleteIfExists(path);
            }
        }
    }
}
