// Stand-in for the host (net.minecraft.core.particles.SimpleParticleType), written for this project; not the real host code.
package net.minecraft.core.particles;

public class SimpleParticleType extends ParticleType<SimpleParticleType> implements ParticleOptions {
    protected SimpleParticleType() {
    }
}
