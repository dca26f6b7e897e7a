// Stand-in for the host (com.shiroha.mmdskin.asset.catalog.ModelCatalogEntry), written for this project; not the real host code.
package com.shiroha.mmdskin.asset.catalog;

import com.shiroha.mmdskin.config.PathConstants;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.stream.Stream;

/** One model folder of EntityPlayer that holds a .pmx or .pmd file. The scan is cached until invalidateCache. */
public class ModelCatalogEntry {
    private static List<ModelCatalogEntry> cache;

    private final String folderName;
    private final String format;
    private final long size;

    protected ModelCatalogEntry() {
        this("", "", 0L);
    }

    private ModelCatalogEntry(String folderName, String format, long size) {
        this.folderName = folderName;
        this.format = format;
        this.size = size;
    }

    public String getDisplayName() {
        return folderName;
    }

    public String getFolderName() {
        return folderName;
    }

    /** "PMX" or "PMD". */
    public String getFormatDescription() {
        return format;
    }

    /** The folder's total size, e.g. "12.5 KB". */
    public String getFormattedSize() {
        if (size < 1024L) {
            return size + " B";
        }
        if (size < 1024L * 1024L) {
            return String.format(Locale.ROOT, "%.1f KB", size / 1024.0);
        }
        return String.format(Locale.ROOT, "%.1f MB", size / (1024.0 * 1024.0));
    }

    public static synchronized void invalidateCache() {
        cache = null;
    }

    public static synchronized List<ModelCatalogEntry> scanModels() {
        if (cache == null) {
            cache = scan(PathConstants.getEntityPlayerDir().toPath());
        }
        return cache;
    }

    /** Stand-in helper: the model file (.pmx before .pmd) directly in the folder, if any. */
    public static Optional<Path> modelFile(Path folder) {
        if (!Files.isDirectory(folder)) {
            return Optional.empty();
        }
        try (Stream<Path> files = Files.list(folder)) {
            return files.filter(Files::isRegularFile)
                    .filter(file -> extension(file).equals("pmx") || extension(file).equals("pmd"))
                    .min(Comparator.comparing((Path file) -> extension(file).equals("pmx") ? 0 : 1).thenComparing(Path::toString));
        } catch (IOException exception) {
            return Optional.empty();
        }
    }

    private static List<ModelCatalogEntry> scan(Path root) {
        List<ModelCatalogEntry> entries = new ArrayList<>();
        if (!Files.isDirectory(root)) {
            return entries;
        }
        try (Stream<Path> folders = Files.list(root)) {
            for (Path folder : folders.filter(Files::isDirectory).sorted().toList()) {
                Optional<Path> model = modelFile(folder);
                if (model.isPresent()) {
                    entries.add(new ModelCatalogEntry(folder.getFileName().toString(),
                            extension(model.get()).toUpperCase(Locale.ROOT), size(folder)));
                }
            }
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
        return entries;
    }

    private static long size(Path folder) throws IOException {
        try (Stream<Path> files = Files.walk(folder)) {
            return files.filter(Files::isRegularFile).mapToLong(file -> file.toFile().length()).sum();
        }
    }

    private static String extension(Path file) {
        String name = file.getFileName().toString().toLowerCase(Locale.ROOT);
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1);
    }
}
