package com.veldazo.customsoul.client.voice;

import com.veldazo.customsoul.CustomSoulMod;
import com.veldazo.customsoul.client.audio.PcmSource;
import com.veldazo.customsoul.client.audio.PcmSources;

import java.util.Optional;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.SourceDataLine;

/** Plays synthesized speech on a daemon worker; a new play or a stop cuts the current one at once. */
final class AudioPlayback {
    /** One daemon worker, created with the first play, so playbacks never overlap. */
    private final ExecutorService worker = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "CustomSoul-Voice-Playback");
        thread.setDaemon(true);
        return thread;
    });
    /** Every play and stop increments this; a playback ends once its value is no longer current. */
    private final AtomicLong generation = new AtomicLong();
    private volatile SourceDataLine activeLine;

    AudioPlayback() {
    }

    /** Called from an HTTP completion thread; decoding and writing happen on the worker. */
    void play(byte[] audio) {
        long current = generation.incrementAndGet();
        stopLine();
        worker.execute(() -> playNow(audio, current));
    }

    void stop() {
        generation.incrementAndGet();
        stopLine();
    }

    private void playNow(byte[] audio, long current) {
        // A play queued behind one that was then superseded never opens a line.
        if (generation.get() != current) return;
        Optional<PcmSource> opened = PcmSources.open(audio);
        if (opened.isEmpty()) {
            CustomSoulMod.LOGGER.warn("Speech audio could not be decoded (supported: OGG, WAV, AIFF, AU)");
            return;
        }
        try (PcmSource source = opened.get()) {
            AudioFormat format = source.format();
            SourceDataLine line = (SourceDataLine) AudioSystem.getLine(new DataLine.Info(SourceDataLine.class, format));
            line.open(format);
            // Published before start so that stopLine on another thread can close this line.
            activeLine = line;
            line.start();
            byte[] buffer = new byte[8192];
            int read;
            while (generation.get() == current && (read = source.read(buffer)) >= 0) {
                if (read > 0) line.write(buffer, 0, read);
            }
            // Drains only while still current, so a cut playback ends without waiting.
            if (generation.get() == current) line.drain();
            line.stop();
            line.close();
        } catch (Exception exception) {
            CustomSoulMod.LOGGER.warn("Speech playback failed", exception);
        } finally {
            if (generation.get() == current) activeLine = null;
        }
    }

    private void stopLine() {
        SourceDataLine line = activeLine;
        activeLine = null;
        if (line != null) {
            line.stop();
            line.flush();
            line.close();
        }
    }
}
