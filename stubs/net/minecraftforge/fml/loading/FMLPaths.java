// Stand-in for the host (net.minecraftforge.fml.loading.FMLPaths), written for this project; not the real host code.
package net.minecraftforge.fml.loading;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * GAMEDIR is the system property standin.gameDir (default "run"), CONFIGDIR its config folder.
 * Both are absolute and exist once asked for.
 */
public enum FMLPaths {
    CONFIGDIR("config"),
    GAMEDIR("");

    private final String relative;

    FMLPaths(String relative) {
        this.relative = relative;
    }

    public Path get() {
        Path path = Paths.get(System.getProperty("standin.gameDir", "run")).toAbsolutePath().normalize().resolve(relative);
        try {
            Files.createDirectories(path);
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
        return path;
    }
}
