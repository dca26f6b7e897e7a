// Stand-in for the host (com.shiroha.mmdskin.config.PathConstants), written for this project; not the real host code.
package com.shiroha.mmdskin.config;

import java.io.File;

public class PathConstants {
    protected PathConstants() {
    }

    public static void ensureDirectoryExists(File p0) {
    }

    public static File getEntityPlayerDir() {
        return null;
    }

    public static File getModelDir(String p0) {
        return null;
    }
}
