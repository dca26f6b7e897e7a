package com.veldazo.customsoul.client.voice;

import com.veldazo.customsoul.CustomSoulMod;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.CompletableFuture;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.TargetDataLine;

/**
 * Records the default microphone as 16 kHz, 16-bit, mono, signed, little-endian PCM on a daemon
 * thread. Nothing is opened before {@link #start(int)}. Called from the client thread and from
 * VoiceController's timer, so every entry point is synchronized.
 */
final class MicrophoneCapture {
    static final AudioFormat FORMAT = new AudioFormat(16000.0F, 16, 1, true, false);

    private Recording current;

    MicrophoneCapture() {
    }

    /** False when no microphone line can be opened. A recording still running is discarded. */
    synchronized boolean start(int maxSeconds) {
        cancel();
        TargetDataLine line;
        try {
            line = AudioSystem.getTargetDataLine(FORMAT);
            line.open(FORMAT);
            line.start();
        } catch (Exception exception) {
            CustomSoulMod.LOGGER.warn("No microphone is available: {}", exception.toString());
            return false;
        }
        Recording recording = new Recording(line, (long) Math.max(1, maxSeconds) * (long) FORMAT.getFrameRate() * FORMAT.getFrameSize());
        current = recording;
        Thread thread = new Thread(recording::run, "CustomSoul-Microphone");
        thread.setDaemon(true);
        thread.start();
        return true;
    }

    /** Ends the recording; the future completes with what was captured (empty when none ran). */
    synchronized CompletableFuture<byte[]> stop() {
        Recording recording = current;
        current = null;
        if (recording == null) return CompletableFuture.completedFuture(new byte[0]);
        recording.end();
        return recording.result;
    }

    /** Stops and discards the recording; does nothing when none runs. */
    synchronized void cancel() {
        Recording recording = current;
        current = null;
        if (recording != null) {
            recording.result.cancel(false);
            recording.end();
        }
    }

    private static final class Recording {
        private final TargetDataLine line;
        private final long maxBytes;
        private final CompletableFuture<byte[]> result = new CompletableFuture<>();
        private volatile boolean ended;

        private Recording(TargetDataLine line, long maxBytes) {
            this.line = line;
            this.maxBytes = maxBytes;
        }

        /** Stopping the line makes a waiting read return at once with what it has. */
        private void end() {
            ended = true;
            line.stop();
        }

        private void run() {
            ByteArrayOutputStream pcm = new ByteArrayOutputStream();
            // A tenth of a second per read, so a stop is noticed quickly.
            byte[] buffer = new byte[3200];
            try {
                while (!ended && pcm.size() < maxBytes) {
                    int read = line.read(buffer, 0, (int) Math.min(buffer.length, maxBytes - pcm.size()));
                    if (read > 0) pcm.write(buffer, 0, read);
                }
                // What the line still holds after the stop belongs to the recording.
                int left;
                while (pcm.size() < maxBytes && (left = Math.min(line.available(), buffer.length)) >= FORMAT.getFrameSize()) {
                    int read = line.read(buffer, 0, Math.min(left - left % FORMAT.getFrameSize(), (int) (maxBytes - pcm.size())));
                    if (read <= 0) break;
                    pcm.write(buffer, 0, read);
                }
            } catch (Exception exception) {
                CustomSoulMod.LOGGER.warn("Microphone recording failed", exception);
            } finally {
                line.stop();
                line.close();
            }
            result.complete(pcm.toByteArray());
        }
    }
}
