// Stand-in for a sound card (this machine has none), for tests and local runs; it is not a real audio device.
package standin.sound;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.TargetDataLine;

/**
 * A mixer with a speaker ({@link SpeakerLine}: what is played goes to {@code <gameDir>/speaker.wav})
 * and, while the system property {@code standin.micWav} names a readable file, a microphone
 * ({@link MicrophoneLine}: it hears that WAV file, then silence). Both take signed 16-bit
 * little-endian PCM at any rate and channel count and run in real time.
 */
public final class StandInMixer implements Mixer {
    static final Mixer.Info INFO = new Mixer.Info("Stand-in sound device", "standin", "Speaker to speaker.wav, microphone from standin.micWav", "1") {
    };
    private static final StandInMixer INSTANCE = new StandInMixer();
    private static final AudioFormat[] FORMATS = {new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, AudioSystem.NOT_SPECIFIED, 16,
            AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED, false)};
    static final DataLine.Info SPEAKER = new DataLine.Info(SourceDataLine.class, FORMATS, AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED);
    static final DataLine.Info MICROPHONE = new DataLine.Info(TargetDataLine.class, FORMATS, AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED);

    private StandInMixer() {
    }

    static StandInMixer get() {
        return INSTANCE;
    }

    /** The WAV file the microphone hears, or null when standin.micWav is unset or unreadable. */
    static Path micWav() {
        String name = System.getProperty("standin.micWav");
        return name == null || name.isBlank() || !Files.isReadable(Paths.get(name)) ? null : Paths.get(name);
    }

    @Override
    public Mixer.Info getMixerInfo() {
        return INFO;
    }

    @Override
    public Line.Info[] getSourceLineInfo() {
        return new Line.Info[] {SPEAKER};
    }

    @Override
    public Line.Info[] getTargetLineInfo() {
        return micWav() == null ? new Line.Info[0] : new Line.Info[] {MICROPHONE};
    }

    @Override
    public Line.Info[] getSourceLineInfo(Line.Info info) {
        return matching(getSourceLineInfo(), info);
    }

    @Override
    public Line.Info[] getTargetLineInfo(Line.Info info) {
        return matching(getTargetLineInfo(), info);
    }

    @Override
    public boolean isLineSupported(Line.Info info) {
        return getSourceLineInfo(info).length > 0 || getTargetLineInfo(info).length > 0;
    }

    @Override
    public Line getLine(Line.Info info) throws LineUnavailableException {
        AudioFormat wanted = info instanceof DataLine.Info data && data.getFormats().length > 0 ? data.getFormats()[0] : null;
        if (getSourceLineInfo(info).length > 0) {
            return new SpeakerLine(wanted);
        }
        if (getTargetLineInfo(info).length > 0) {
            return new MicrophoneLine(wanted);
        }
        throw new IllegalArgumentException("The stand-in sound device has no line " + info);
    }

    @Override
    public int getMaxLines(Line.Info info) {
        return isLineSupported(info) ? AudioSystem.NOT_SPECIFIED : 0;
    }

    @Override
    public Line[] getSourceLines() {
        return new Line[0];
    }

    @Override
    public Line[] getTargetLines() {
        return new Line[0];
    }

    @Override
    public void synchronize(Line[] lines, boolean maintainSync) {
        throw new IllegalArgumentException("The stand-in sound device cannot synchronize lines");
    }

    @Override
    public void unsynchronize(Line[] lines) {
        throw new IllegalArgumentException("The stand-in sound device cannot synchronize lines");
    }

    @Override
    public boolean isSynchronizationSupported(Line[] lines, boolean maintainSync) {
        return false;
    }

    @Override
    public Line.Info getLineInfo() {
        return new Line.Info(Mixer.class);
    }

    /** The mixer itself is always open; its lines are opened one by one. */
    @Override
    public void open() {
    }

    @Override
    public void close() {
    }

    @Override
    public boolean isOpen() {
        return true;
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
    }

    @Override
    public void removeLineListener(LineListener listener) {
    }

    /** The infos a request matches, as Java Sound's own mixers decide it. */
    private static Line.Info[] matching(Line.Info[] own, Line.Info wanted) {
        List<Line.Info> found = new ArrayList<>();
        for (Line.Info info : own) {
            if (wanted.matches(info)) {
                found.add(info);
            }
        }
        return found.toArray(new Line.Info[0]);
    }
}
