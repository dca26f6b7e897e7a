// Stand-in for the host (net.minecraft.sounds.SoundEvent), written for this project; not the real host code.
package net.minecraft.sounds;

public class SoundEvent {
    public SoundEvent() {
    }
}
