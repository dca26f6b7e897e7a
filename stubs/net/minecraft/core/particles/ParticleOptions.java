// Stand-in for the host (net.minecraft.core.particles.ParticleOptions), written for this project; not the real host code.
package net.minecraft.core.particles;

public interface ParticleOptions {
}
