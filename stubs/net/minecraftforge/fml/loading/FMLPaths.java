// Stand-in for the host (net.minecraftforge.fml.loading.FMLPaths), written for this project; not the real host code.
package net.minecraftforge.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    CONFIGDIR;

    public Path get() {
        return null;
    }
}
