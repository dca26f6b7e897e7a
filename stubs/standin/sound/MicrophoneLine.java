// Stand-in for a sound card (this machine has none), for tests and local runs; it is not a real audio device.
package standin.sound;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Arrays;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.TargetDataLine;

/**
 * The microphone: from start it hears the WAV file named by {@code standin.micWav} (converted to
 * the line's format by Java Sound), then silence, in real time. Sound not read within the buffer
 * time is lost, as on a real line.
 */
final class MicrophoneLine extends StandInLine implements TargetDataLine {
    private AudioInputStream source;
    /** Bytes handed to the reader (or lost) since open. */
    private long taken;

    MicrophoneLine(AudioFormat wanted) {
        super(StandInMixer.MICROPHONE, wanted);
    }

    @Override
    protected void openBacking() throws LineUnavailableException {
        Path wav = StandInMixer.micWav();
        if (wav == null) {
            throw new LineUnavailableException("standin.micWav names no readable WAV file");
        }
        try {
            source = AudioSystem.getAudioInputStream(format, AudioSystem.getAudioInputStream(wav.toFile()));
        } catch (Exception e) {
            throw new LineUnavailableException("Cannot hear " + wav + " as " + format + ": " + e);
        }
        taken = 0;
    }

    @Override
    protected void closeBacking() {
        try {
            source.close();
        } catch (IOException ignored) {
            // nothing left to read anyway
        }
    }

    @Override
    public synchronized int read(byte[] buffer, int offset, int length) {
        if (length % format.getFrameSize() != 0) {
            throw new IllegalArgumentException("Read " + length + " bytes, not whole frames of " + format.getFrameSize());
        }
        int done = 0;
        while (done < length && open) {
            settle();
            int ready = (int) Math.min(length - done, clock - taken);
            if (ready > 0) {
                hear(buffer, offset + done, ready);
                taken += ready;
                done += ready;
            } else if (!pause()) {
                break;
            }
        }
        return done;
    }

    @Override
    public synchronized int available() {
        if (!open) {
            return 0;
        }
        settle();
        return (int) (clock - taken);
    }

    @Override
    public synchronized void flush() {
        if (open) {
            settle();
            skip(clock - taken);
            notifyAll();
        }
    }

    /** Waits until what was heard so far has been read, or the line stops. */
    @Override
    public synchronized void drain() {
        settle();
        long heard = clock;
        while (open && running && taken < heard && pause()) {
            settle();
        }
    }

    /** Advances the clock and drops what overflowed the buffer. */
    private void settle() {
        advance();
        long lost = clock - taken - bufferSize;
        if (lost > 0) {
            skip(lost);
        }
    }

    private void skip(long bytes) {
        byte[] scrap = new byte[(int) Math.min(bytes, 65536)];
        long left = bytes;
        while (left > 0) {
            int chunk = (int) Math.min(left, scrap.length);
            hear(scrap, 0, chunk);
            left -= chunk;
        }
        taken += bytes;
    }

    /** The next bytes of the file; silence once it has ended. */
    private void hear(byte[] buffer, int offset, int length) {
        int filled = 0;
        try {
            int read;
            while (filled < length && (read = source.read(buffer, offset + filled, length - filled)) > 0) {
                filled += read;
            }
        } catch (IOException e) {
            // an unreadable rest is heard as silence
        }
        Arrays.fill(buffer, offset + filled, offset + length, (byte) 0);
    }
}
