// Stand-in for the host (net.minecraft.sounds.SoundSource), written for this project; not the real host code.
package net.minecraft.sounds;

public enum SoundSource {
    NEUTRAL;
}
