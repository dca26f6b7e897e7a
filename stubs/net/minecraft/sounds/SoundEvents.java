// Stand-in for the host (net.minecraft.sounds.SoundEvents), written for this project; not the real host code.
package net.minecraft.sounds;

public class SoundEvents {
    protected SoundEvents() {
    }

    public static final SoundEvent f_11871_ = new SoundEvent();

    public static final SoundEvent f_11912_ = new SoundEvent();

    public static final SoundEvent f_12275_ = new SoundEvent();

    public static final SoundEvent f_12321_ = new SoundEvent();
}
