/*
 * Plays one dance track at a time on a single daemon worker thread, keyed by project and audio
 * file. A generation counter ties each playback to the call that started it: play and stop both
 * bump it, and the worker stops writing once its captured generation is stale. The volatile fields
 * let threads polling currentKey() and lastError() see the worker's updates.
 */
package com.veldazo.customsoul.client.avatar;

import com.veldazo.customsoul.CustomSoulMod;
import com.veldazo.customsoul.client.audio.PcmSource;
import com.veldazo.customsoul.client.audio.PcmSources;
import com.veldazo.customsoul.mmd.DanceProjectManager;

import java.nio.file.Path;
import java.util.Optional;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.SourceDataLine;

/** 在后台线程用 javax.sound 解码并播放舞曲音频。 */
public final class DanceAudioPlayer {
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "CustomSoul-Dance-Audio");
        thread.setDaemon(true);
        return thread;
    });
    private static final AtomicLong GENERATION = new AtomicLong();
    /**
     * Held so stop() on another thread can stop and close the line the worker writes to.
     */
    private static volatile SourceDataLine activeLine;
    private static volatile String currentKey = "";
    private static volatile String lastError = "";

    private DanceAudioPlayer() {
    }

    public static String lastError() {
        return lastError;
    }

    public static String currentKey() {
        return currentKey;
    }

    /** 幂等：同一个 (project, audio) 已在播则不重复。 */
    public static void play(String projectId, String audioFile, int offsetTicks) {
        if (projectId == null || audioFile == null || audioFile.isBlank()) {
            stop();
            return;
        }
        // A NUL separator keeps pairs distinct that a slash would merge, such as project a with
        // file b/c and project a/b with file c.
        String key = projectId + "\0" + audioFile;
        // A repeat call keeps the running playback and ignores its offsetTicks.
        if (key.equals(currentKey)) {
            return;
        }
        stop();
        Optional<Path> resolved = DanceProjectManager.resolveResource(projectId, audioFile);
        // The previous track is already stopped and currentKey stays empty, so a later call with
        // the same key tries again.
        if (resolved.isEmpty()) {
            lastError = "MISSING";
            return;
        }
        currentKey = key;
        long generation = GENERATION.incrementAndGet();
        // 40 ticks give 2000 ms skipped; negative offsets skip nothing.
        int skipMillis = Math.max(0, offsetTicks) * 50;
        WORKER.execute(() -> playNow(resolved.get(), generation, skipMillis));
    }

    public static void stop() {
        GENERATION.incrementAndGet();
        currentKey = "";
        stopLine();
    }

    public static void clear() {
        stop();
        lastError = "";
    }

    private static void playNow(Path file, long generation, int skipMillis) {
        Optional<PcmSource> opened = PcmSources.open(file);
        if (opened.isEmpty()) {
            lastError = "UNSUPPORTED";
            CustomSoulMod.LOGGER.warn("Dance audio could not be decoded (supported: OGG, WAV, AIFF, AU)");
            return;
        }
        try (PcmSource source = opened.get()) {
            AudioFormat format = source.format();
            DataLine.Info info = new DataLine.Info(SourceDataLine.class, format);
            SourceDataLine line = (SourceDataLine) AudioSystem.getLine(info);
            line.open(format);
            activeLine = line;
            line.start();
            skip(source, format.getFrameSize(), skipMillis);
            byte[] buffer = new byte[8192];
            int read;
            while (GENERATION.get() == generation && (read = source.read(buffer)) >= 0) {
                if (read > 0) {
                    line.write(buffer, 0, read);
                }
            }
            // A superseded playback skips drain, so it closes at once instead of waiting for
            // queued audio.
            if (GENERATION.get() == generation) {
                line.drain();
            }
            line.stop();
            line.close();
        } catch (Exception exception) {
            lastError = "UNSUPPORTED";
            CustomSoulMod.LOGGER.warn("Dance audio playback failed", exception);
        } finally {
            // Closes the line too when reading or decoding failed after it was opened.
            stopLine();
            // A stale worker finishing late must not erase the key of the track that replaced it.
            if (GENERATION.get() == generation) {
                currentKey = "";
            }
        }
    }

    private static void skip(PcmSource source, int frameSize, int skipMillis) {
        if (skipMillis <= 0 || frameSize <= 0) {
            return;
        }
        float frameRate = source.format().getFrameRate();
        if (frameRate <= 0) {
            return;
        }
        // Whole frames are skipped, e.g. 44100 frames/s for 2000 ms with 4-byte frames gives 88200
        // frames, 352800 bytes; end of stream stops early.
        long toSkip = (long) (frameRate * skipMillis / 1000.0) * frameSize;
        byte[] buffer = new byte[8192];
        try {
            while (toSkip > 0) {
                int read = source.read(buffer);
                if (read < 0) {
                    return;
                }
                toSkip -= read;
            }
        } catch (Exception ignored) {
        }
    }

    private static void stopLine() {
        // Nulling the field first means a later call, such as the worker's finally after stop(),
        // usually finds nothing left to close.
        SourceDataLine line = activeLine;
        activeLine = null;
        if (line != null) {
            line.stop();
            line.flush();
            line.close();
        }
    }
}
