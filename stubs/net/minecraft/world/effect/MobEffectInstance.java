// Stand-in for the host (net.minecraft.world.effect.MobEffectInstance), written for this project; not the real host code.
package net.minecraft.world.effect;

public class MobEffectInstance {
    protected MobEffectInstance() {
    }

    public MobEffectInstance(MobEffectInstance p0) {
    }

    public MobEffect m_19544_() {
        return null;
    }
}
