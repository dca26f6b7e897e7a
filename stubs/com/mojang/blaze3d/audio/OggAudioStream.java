// Stand-in for the host (com.mojang.blaze3d.audio.OggAudioStream), written for this project; not the real host code.
package com.mojang.blaze3d.audio;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import javax.sound.sampled.AudioFormat;

/** The stand-in has no Ogg Vorbis decoder: opening a stream always fails, as a corrupt file would. */
public class OggAudioStream implements AutoCloseable {
    public OggAudioStream(InputStream input) throws IOException {
        try (input) {
            throw new IOException("Ogg Vorbis decoding is not available in the stand-in game");
        }
    }

    public void close() {
    }

    /** getFormat() */
    public AudioFormat m_6206_() {
        return null;
    }

    /** read(size) */
    public ByteBuffer m_7118_(int size) throws IOException {
        return null;
    }
}
