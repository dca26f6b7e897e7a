// Stand-in for the host (net.minecraft.world.effect.MobEffectInstance), written for this project; not the real host code.
package net.minecraft.world.effect;

public class MobEffectInstance {
    private final MobEffect effect;
    private final int duration;

    public MobEffectInstance(MobEffect effect, int duration) {
        this.effect = effect;
        this.duration = duration;
    }

    public MobEffectInstance(MobEffectInstance other) {
        this(other.effect, other.duration);
    }

    public MobEffect m_19544_() {
        return effect;
    }
}
