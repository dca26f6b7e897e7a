// Stand-in for the host (com.mojang.blaze3d.audio.OggAudioStream), written for this project; not the real host code.
package com.mojang.blaze3d.audio;

import java.io.InputStream;
import java.nio.ByteBuffer;
import javax.sound.sampled.AudioFormat;

public class OggAudioStream implements AutoCloseable {
    protected OggAudioStream() {
    }

    public OggAudioStream(InputStream p0) {
    }

    public void close() {
    }

    public AudioFormat m_6206_() {
        return null;
    }

    public ByteBuffer m_7118_(int p0) {
        return null;
    }
}
