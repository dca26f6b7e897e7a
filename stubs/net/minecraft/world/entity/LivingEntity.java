// Stand-in for the host (net.minecraft.world.entity.LivingEntity), written for this project; not the real host code.
package net.minecraft.world.entity;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.ItemStack;

public abstract class LivingEntity extends Entity {
    protected LivingEntity() {
    }

    public ItemStack m_21120_(InteractionHand p0) {
        return null;
    }

    public ItemStack m_21205_() {
        return null;
    }

    public float m_21223_() {
        return 0.0F;
    }

    public float m_21233_() {
        return 0.0F;
    }

    public void m_5634_(float p0) {
    }

    public boolean m_6469_(DamageSource p0, float p1) {
        return false;
    }

    public void m_6674_(InteractionHand p0) {
    }

    public boolean m_7292_(MobEffectInstance p0) {
        return false;
    }
}
