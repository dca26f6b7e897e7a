// Stand-in for the host (com.mojang.blaze3d.platform.NativeImage), written for this project; not the real host code.
package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import javax.imageio.ImageIO;

/** A decoded image; the stand-in keeps only its size. */
public class NativeImage implements AutoCloseable {
    private final int width;
    private final int height;

    public NativeImage(int width, int height, boolean clear) {
        this.width = width;
        this.height = height;
    }

    public void close() {
    }

    /** getWidth() */
    public int m_84982_() {
        return width;
    }

    /** read(stream): decodes PNG (and the other formats javax.imageio knows); fails on anything else. */
    public static NativeImage m_85058_(InputStream input) throws IOException {
        BufferedImage image = ImageIO.read(input);
        if (image == null) {
            throw new IOException("Not a readable image");
        }
        return new NativeImage(image.getWidth(), image.getHeight(), false);
    }

    /** getHeight() */
    public int m_85084_() {
        return height;
    }
}
