// Stand-in for the host (net.minecraft.core.particles.ParticleTypes), written for this project; not the real host code.
package net.minecraft.core.particles;

public class ParticleTypes {
    protected ParticleTypes() {
    }

    public static final SimpleParticleType f_123748_ = new SimpleParticleType();

    public static final SimpleParticleType f_123750_ = new SimpleParticleType();

    public static final ParticleType<ItemParticleOption> f_123752_ = new ParticleType<>() { };

    public static final SimpleParticleType f_123796_ = new SimpleParticleType();
}
