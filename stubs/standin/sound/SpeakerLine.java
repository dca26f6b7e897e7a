// Stand-in for a sound card (this machine has none), for tests and local runs; it is not a real audio device.
package standin.sound;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;
import net.minecraftforge.fml.loading.FMLPaths;

/**
 * The speaker: what it plays is written to a WAV file. While the line is open the file is
 * {@code <gameDir>/speaker-*.wav.part}; drain brings its header up to date and close moves it to
 * {@code <gameDir>/speaker.wav}, replacing the previous one. Sound is played in real time from a
 * half-second buffer, so a write waits once the buffer is full; flush and close drop what was
 * written but not yet played, as a real line does.
 */
final class SpeakerLine extends StandInLine implements SourceDataLine {
    private static final int HEADER = 44;

    private Path part;
    private RandomAccessFile file;
    /** Bytes accepted since open; the clock (bytes played) never passes it. */
    private long written;

    SpeakerLine(AudioFormat wanted) {
        super(StandInMixer.SPEAKER, wanted);
    }

    @Override
    protected void openBacking() throws LineUnavailableException {
        try {
            part = Files.createTempFile(FMLPaths.GAMEDIR.get(), "speaker-", ".wav.part");
            file = new RandomAccessFile(part.toFile(), "rw");
            written = 0;
            header();
        } catch (IOException | UncheckedIOException e) {
            throw new LineUnavailableException("Cannot write the speaker file: " + e);
        }
    }

    @Override
    protected void closeBacking() {
        try {
            settle();
            written = clock;
            header();
            file.close();
            Path target = part.resolveSibling("speaker.wav");
            try {
                Files.move(part, target, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            } catch (AtomicMoveNotSupportedException e) {
                Files.move(part, target, StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public synchronized int write(byte[] buffer, int offset, int length) {
        if (length % format.getFrameSize() != 0) {
            throw new IllegalArgumentException("Wrote " + length + " bytes, not whole frames of " + format.getFrameSize());
        }
        int done = 0;
        while (done < length && open) {
            settle();
            int room = (int) Math.min(length - done, bufferSize - (written - clock));
            if (room > 0) {
                try {
                    file.seek(HEADER + written);
                    file.write(buffer, offset + done, room);
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
                written += room;
                done += room;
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
        return (int) (bufferSize - (written - clock));
    }

    /** Drops what was written but not yet played. */
    @Override
    public synchronized void flush() {
        if (open) {
            settle();
            written = clock;
            notifyAll();
        }
    }

    /** Waits until everything written has been played, then brings the file's header up to date. */
    @Override
    public synchronized void drain() {
        while (open && running) {
            settle();
            if (clock >= written || !pause()) {
                break;
            }
        }
        if (open) {
            try {
                header();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    /** Advances the clock; when nothing is left to play the time passes unused. */
    private void settle() {
        advance();
        if (clock > written) {
            clock = written;
        }
    }

    /** A 44-byte PCM WAV header for what has been written; the file is cut to match. */
    private void header() throws IOException {
        int channels = format.getChannels();
        int rate = (int) format.getSampleRate();
        ByteBuffer header = ByteBuffer.allocate(HEADER).order(ByteOrder.LITTLE_ENDIAN);
        header.put("RIFF".getBytes()).putInt((int) (36 + written)).put("WAVE".getBytes());
        header.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) channels).putInt(rate)
                .putInt(rate * format.getFrameSize()).putShort((short) format.getFrameSize()).putShort((short) 16);
        header.put("data".getBytes()).putInt((int) written);
        file.seek(0);
        file.write(header.array());
        file.setLength(HEADER + written);
    }
}
