// Stand-in for a sound card (this machine has none), for tests and local runs; it is not a real audio device.
package standin.sound;

import javax.sound.sampled.Mixer;
import javax.sound.sampled.spi.MixerProvider;

/**
 * Offers the one {@link StandInMixer} to Java Sound. Registered by
 * {@code stubs/standin/sound/META-INF/services/javax.sound.sampled.spi.MixerProvider}, which is
 * found only when the folder {@code stubs/standin/sound} is on the class path (or the context
 * class loader's path), so the device is there only when a run asks for it.
 */
public final class StandInMixerProvider extends MixerProvider {
    @Override
    public Mixer.Info[] getMixerInfo() {
        return new Mixer.Info[] {StandInMixer.INFO};
    }

    @Override
    public Mixer getMixer(Mixer.Info info) {
        if (info != null && !info.equals(StandInMixer.INFO)) {
            throw new IllegalArgumentException("Not the stand-in mixer: " + info);
        }
        return StandInMixer.get();
    }
}
