/*
 * Decoded audio stream: read fills a buffer laid out as format() describes, and callers treat a
 * negative count as the end.
 */
package com.veldazo.customsoul.client.audio;

import java.io.IOException;

import javax.sound.sampled.AudioFormat;

/** 已解码的 PCM 音频源，调用方负责关闭资源。 */
public interface PcmSource extends AutoCloseable {
    AudioFormat format();

    int read(byte[] buffer) throws IOException;

    @Override
    void close() throws IOException;
}
