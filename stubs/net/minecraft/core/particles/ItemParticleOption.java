// Stand-in for the host (net.minecraft.core.particles.ItemParticleOption), written for this project; not the real host code.
package net.minecraft.core.particles;

import net.minecraft.world.item.ItemStack;

public class ItemParticleOption implements ParticleOptions {
    protected ItemParticleOption() {
    }

    public ItemParticleOption(ParticleType<ItemParticleOption> p0, ItemStack p1) {
    }
}
