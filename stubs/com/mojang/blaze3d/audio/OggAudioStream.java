// Stand-in for the host (com.mojang.blaze3d.audio.OggAudioStream), written for this project; not the real host code.
package com.mojang.blaze3d.audio;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import javax.sound.sampled.AudioFormat;
import org.lwjgl.BufferUtils;
import org.lwjgl.stb.STBVorbis;
import org.lwjgl.stb.STBVorbisInfo;
import org.lwjgl.system.MemoryStack;

/** Decodes Ogg Vorbis with LWJGL's stb_vorbis into signed 16-bit little-endian PCM. */
public class OggAudioStream implements AutoCloseable {
    private final ByteBuffer encoded;
    private final long handle;
    private final AudioFormat format;

    public OggAudioStream(InputStream input) throws IOException {
        try (input) {
            byte[] bytes = input.readAllBytes();
            encoded = BufferUtils.createByteBuffer(bytes.length).put(bytes).flip();
        }
        try (MemoryStack stack = MemoryStack.stackPush()) {
            IntBuffer error = stack.mallocInt(1);
            handle = STBVorbis.stb_vorbis_open_memory(encoded, error, null);
            if (handle == 0L) {
                throw new IOException("Failed to read Ogg Vorbis file: error " + error.get(0));
            }
            STBVorbisInfo info = STBVorbis.stb_vorbis_get_info(handle, STBVorbisInfo.malloc(stack));
            format = new AudioFormat(info.sample_rate(), 16, info.channels(), true, false);
        }
    }

    public void close() {
        STBVorbis.stb_vorbis_close(handle);
    }

    /** getFormat() */
    public AudioFormat m_6206_() {
        return format;
    }

    /** read(size): up to size bytes of whole frames; empty at the end. */
    public ByteBuffer m_7118_(int size) throws IOException {
        int channels = format.getChannels();
        ByteBuffer pcm = BufferUtils.createByteBuffer(size - size % (2 * channels));
        int frames = STBVorbis.stb_vorbis_get_samples_short_interleaved(handle, channels, pcm.asShortBuffer());
        return pcm.limit(frames * channels * 2);
    }
}
