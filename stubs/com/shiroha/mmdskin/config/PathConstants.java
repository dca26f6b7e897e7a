// Stand-in for the host (com.shiroha.mmdskin.config.PathConstants), written for this project; not the real host code.
package com.shiroha.mmdskin.config;

import java.io.File;
import net.minecraftforge.fml.loading.FMLPaths;

/** mmdskin's folders: player models live in config/3d-skin/EntityPlayer/<model folder>. */
public class PathConstants {
    protected PathConstants() {
    }

    public static void ensureDirectoryExists(File directory) {
        if (!directory.isDirectory() && !directory.mkdirs()) {
            throw new IllegalStateException("Could not create " + directory);
        }
    }

    public static File getEntityPlayerDir() {
        return FMLPaths.CONFIGDIR.get().resolve("3d-skin").resolve("EntityPlayer").toFile();
    }

    public static File getModelDir(String modelName) {
        return new File(getEntityPlayerDir(), modelName);
    }
}
