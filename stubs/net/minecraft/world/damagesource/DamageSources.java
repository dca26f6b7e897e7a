// Stand-in for the host (net.minecraft.world.damagesource.DamageSources), written for this project; not the real host code.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.LivingEntity;

public class DamageSources {
    public DamageSources() {
    }

    public DamageSource m_269333_(LivingEntity p0) {
        return new DamageSource();
    }
}
