// Stand-in for the host (net.minecraftforge.fml.loading.FMLPaths), written for this project; not the real host code.
package net.minecraftforge.fml.loading;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * GAMEDIR is the system property standin.gameDir (default "run"), CONFIGDIR its config folder.
 * Both are absolute and exist once asked for. When standin.gameDir is unset and
 * standin.freshGameDirs names a folder, each process gets a new game directory inside it (tests).
 */
public enum FMLPaths {
    CONFIGDIR("config"),
    GAMEDIR("");

    private static Path freshGameDir;

    private final String relative;

    FMLPaths(String relative) {
        this.relative = relative;
    }

    public Path get() {
        try {
            Path path = gameDir().resolve(relative);
            Files.createDirectories(path);
            return path;
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    private static synchronized Path gameDir() throws IOException {
        String fresh = System.getProperty("standin.freshGameDirs");
        if (System.getProperty("standin.gameDir") == null && fresh != null) {
            if (freshGameDir == null) {
                Path parent = Files.createDirectories(Paths.get(fresh));
                freshGameDir = Files.createTempDirectory(parent, "game").toAbsolutePath().normalize();
            }
            return freshGameDir;
        }
        return Paths.get(System.getProperty("standin.gameDir", "run")).toAbsolutePath().normalize();
    }
}
