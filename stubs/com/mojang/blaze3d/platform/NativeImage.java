// Stand-in for the host (com.mojang.blaze3d.platform.NativeImage), written for this project; not the real host code.
package com.mojang.blaze3d.platform;

import java.io.InputStream;

public class NativeImage implements AutoCloseable {
    protected NativeImage() {
    }

    public void close() {
    }

    public int m_84982_() {
        return 0;
    }

    public static NativeImage m_85058_(InputStream p0) {
        return null;
    }

    public int m_85084_() {
        return 0;
    }
}
