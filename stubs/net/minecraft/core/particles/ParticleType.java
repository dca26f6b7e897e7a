// Stand-in for the host (net.minecraft.core.particles.ParticleType), written for this project; not the real host code.
package net.minecraft.core.particles;

public abstract class ParticleType<T extends ParticleOptions> {
    protected ParticleType() {
    }
}
