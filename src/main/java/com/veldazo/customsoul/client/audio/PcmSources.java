/*
 * Turns an audio file or byte array into a PcmSource by trying decoders in turn and returning the
 * first that opens. Files named .ogg or .oga go straight to the Ogg decoder; anything else tries
 * javax.sound first, converted to signed 16-bit little-endian PCM, then falls back to Ogg. Each
 * attempt gets a fresh stream from a supplier, so bytes a failed decoder consumed do not spoil the
 * next try. Failures end in an empty Optional, not an exception.
 */
package com.veldazo.customsoul.client.audio;

import com.mojang.blaze3d.audio.OggAudioStream;
import com.veldazo.customsoul.CustomSoulMod;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;
import java.util.Optional;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

/**
 * 统一的音频解码通道：.ogg/.oga 直接交给 Minecraft 内置 OggAudioStream，
 * 其余先尝试 javax.sound 解码，失败后再按 OGG Vorbis 处理。
 */
public final class PcmSources {
    private PcmSources() {
    }

    /**
     * The extension check is case-insensitive, so TRACK.OGG also takes the Ogg path.
     */
    public static Optional<PcmSource> open(Path file) {
        if (file == null || !Files.isRegularFile(file)) {
            return Optional.empty();
        }
        String name = file.getFileName().toString().toLowerCase(Locale.ROOT);
        if (name.endsWith(".ogg") || name.endsWith(".oga")) {
            return openOgg(() -> Files.newInputStream(file));
        }
        // Buffering gives AudioSystem a stream that supports mark and reset, which it needs while
        // probing the file type.
        Optional<PcmSource> source = openJavax(() -> new BufferedInputStream(Files.newInputStream(file)));
        if (source.isPresent()) {
            return source;
        }
        return openOgg(() -> Files.newInputStream(file));
    }

    public static Optional<PcmSource> open(byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            return Optional.empty();
        }
        Optional<PcmSource> source = openJavax(() -> new ByteArrayInputStream(bytes));
        if (source.isPresent()) {
            return source;
        }
        return openOgg(() -> new ByteArrayInputStream(bytes));
    }

    private static Optional<PcmSource> openJavax(StreamSupplier supplier) {
        InputStream input = null;
        try {
            input = supplier.get();
            AudioInputStream original = AudioSystem.getAudioInputStream(input);
            AudioFormat source = original.getFormat();
            // Frame size is two bytes per channel, e.g. 4 for stereo, and frame rate equals sample
            // rate; if no converter exists the call below throws and lands in the catch.
            AudioFormat target = new AudioFormat(
                    AudioFormat.Encoding.PCM_SIGNED,
                    source.getSampleRate(),
                    16,
                    source.getChannels(),
                    source.getChannels() * 2,
                    source.getSampleRate(),
                    false);
            AudioInputStream converted = AudioSystem.getAudioInputStream(target, original);
            return Optional.of(new JavaxSource(converted, target));
        } catch (Exception ignored) {
            close(input);
            return Optional.empty();
        }
    }

    private static Optional<PcmSource> openOgg(StreamSupplier supplier) {
        InputStream input = null;
        try {
            input = supplier.get();
            OggAudioStream stream = new OggAudioStream(input);
            // The one-slot array lets the record carry leftover decoded bytes from one read to the
            // next.
            return Optional.of(new OggSource(stream, new ByteBuffer[1]));
        } catch (Exception exception) {
            CustomSoulMod.LOGGER.debug("Audio could not be decoded as Ogg Vorbis", exception);
            close(input);
            return Optional.empty();
        }
    }

    /**
     * Closes the stream a failed decoder was given, which also closes the file under it.
     */
    private static void close(InputStream input) {
        try {
            if (input != null) {
                input.close();
            }
        } catch (IOException ignored) {
        }
    }

    private interface StreamSupplier {
        InputStream get() throws IOException;
    }

    private record JavaxSource(AudioInputStream stream, AudioFormat format) implements PcmSource {
        @Override
        public int read(byte[] buffer) throws IOException {
            return stream.read(buffer);
        }

        @Override
        public void close() throws IOException {
            stream.close();
        }
    }

    /**
     * rest holds what the decoder returned beyond the last buffer; the next read hands it out
     * before decoding more.
     */
    private record OggSource(OggAudioStream stream, ByteBuffer[] rest) implements PcmSource {
        @Override
        public AudioFormat format() {
            return stream.m_6206_();
        }

        @Override
        public int read(byte[] buffer) throws IOException {
            // Leftover bytes are handed out first; m_7118_ is asked for more, with the buffer
            // length as argument, only once they run out.
            ByteBuffer decoded = rest[0] != null && rest[0].hasRemaining() ? rest[0] : stream.m_7118_(buffer.length);
            if (decoded == null || !decoded.hasRemaining()) {
                return -1;
            }
            // A chunk larger than the buffer, e.g. 12000 bytes into 8192, returns 8192 now and
            // keeps the chunk, position advanced, so the next call returns the other 3808.
            int read = Math.min(buffer.length, decoded.remaining());
            decoded.get(buffer, 0, read);
            rest[0] = decoded;
            return read;
        }

        @Override
        public void close() throws IOException {
            stream.close();
        }
    }
}
