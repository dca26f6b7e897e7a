// Stand-in for a sound card (this machine has none), for tests and local runs; it is not a real audio device.
package standin.sound;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.LineUnavailableException;

/**
 * What both lines share: the format check, open/start/stop/close and a clock that moves
 * {@link #advance()} bytes in real time while the line runs. All state is guarded by the line's
 * monitor; a blocked read or write waits on it and is woken by stop, flush and close.
 */
abstract class StandInLine implements DataLine {
    /** Half a second, as Java Sound's lines default to. */
    private static final float BUFFER_SECONDS = 0.5F;

    private final DataLine.Info info;
    private final AudioFormat wanted;
    private final List<LineListener> listeners = new CopyOnWriteArrayList<>();
    protected AudioFormat format;
    protected int bufferSize;
    protected boolean open;
    protected boolean running;
    /** Bytes the clock has moved since open. */
    protected long clock;
    private double fraction;
    private long lastNanos;

    StandInLine(DataLine.Info info, AudioFormat wanted) {
        this.info = info;
        this.wanted = wanted;
    }

    /** Called under the monitor once the format is set, to open the file behind the line. */
    protected abstract void openBacking() throws LineUnavailableException;

    /** Called under the monitor when the line closes. */
    protected abstract void closeBacking();

    public synchronized void open(AudioFormat requested, int requestedBufferSize) throws LineUnavailableException {
        if (open) {
            return;
        }
        if (!AudioFormat.Encoding.PCM_SIGNED.equals(requested.getEncoding()) || requested.getSampleSizeInBits() != 16
                || requested.isBigEndian() || requested.getChannels() < 1 || requested.getSampleRate() <= 0) {
            throw new IllegalArgumentException("The stand-in sound device takes signed 16-bit little-endian PCM, not " + requested);
        }
        format = requested;
        int frame = format.getFrameSize();
        int size = requestedBufferSize > 0 ? requestedBufferSize : (int) (format.getSampleRate() * BUFFER_SECONDS) * frame;
        bufferSize = Math.max(frame, size - size % frame);
        clock = 0;
        fraction = 0;
        openBacking();
        open = true;
        fire(LineEvent.Type.OPEN);
    }

    public void open(AudioFormat requested) throws LineUnavailableException {
        open(requested, AudioSystem.NOT_SPECIFIED);
    }

    /** Without a format: the one asked for when the line was got, else 44.1 kHz stereo. */
    @Override
    public void open() throws LineUnavailableException {
        boolean specified = wanted != null && wanted.getSampleRate() > 0 && wanted.getChannels() > 0;
        open(specified ? wanted : new AudioFormat(44100.0F, 16, 2, true, false));
    }

    @Override
    public synchronized void close() {
        if (!open) {
            return;
        }
        stop();
        closeBacking();
        open = false;
        notifyAll();
        fire(LineEvent.Type.CLOSE);
    }

    @Override
    public synchronized void start() {
        if (open && !running) {
            running = true;
            lastNanos = System.nanoTime();
            notifyAll();
            fire(LineEvent.Type.START);
        }
    }

    @Override
    public synchronized void stop() {
        if (running) {
            advance();
            running = false;
            notifyAll();
            fire(LineEvent.Type.STOP);
        }
    }

    /** Moves the clock by the running time since the last call, in whole frames; returns the bytes moved. */
    protected long advance() {
        if (!running) {
            return 0;
        }
        long now = System.nanoTime();
        fraction += (now - lastNanos) / 1e9 * format.getSampleRate() * format.getFrameSize();
        lastNanos = now;
        long moved = (long) fraction;
        moved -= moved % format.getFrameSize();
        fraction -= moved;
        clock += moved;
        return moved;
    }

    /** Waits a little for the clock; false once the line is stopped or closed. */
    protected boolean pause() {
        if (!open || !running) {
            return false;
        }
        try {
            wait(5);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
        return open && running;
    }

    @Override
    public synchronized boolean isRunning() {
        return running;
    }

    @Override
    public synchronized boolean isActive() {
        return running;
    }

    @Override
    public synchronized boolean isOpen() {
        return open;
    }

    @Override
    public synchronized AudioFormat getFormat() {
        return format != null ? format : wanted;
    }

    @Override
    public synchronized int getBufferSize() {
        return bufferSize;
    }

    @Override
    public synchronized int getFramePosition() {
        return (int) getLongFramePosition();
    }

    @Override
    public synchronized long getLongFramePosition() {
        advance();
        return format == null ? 0 : clock / format.getFrameSize();
    }

    @Override
    public synchronized long getMicrosecondPosition() {
        return format == null ? 0 : (long) (getLongFramePosition() * 1_000_000L / format.getFrameRate());
    }

    @Override
    public float getLevel() {
        return AudioSystem.NOT_SPECIFIED;
    }

    @Override
    public Line.Info getLineInfo() {
        return info;
    }

    @Override
    public Control[] getControls() {
        return new Control[0];
    }

    @Override
    public boolean isControlSupported(Control.Type control) {
        return false;
    }

    @Override
    public Control getControl(Control.Type control) {
        throw new IllegalArgumentException("The stand-in sound device has no controls");
    }

    @Override
    public void addLineListener(LineListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeLineListener(LineListener listener) {
        listeners.remove(listener);
    }

    private void fire(LineEvent.Type type) {
        LineEvent event = new LineEvent(this, type, format == null ? 0 : clock / format.getFrameSize());
        for (LineListener listener : listeners) {
            listener.update(event);
        }
    }
}
