// Stand-in for the host (net.minecraft.world.entity.LivingEntity), written for this project; not the real host code.
package net.minecraft.world.entity;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class LivingEntity extends Entity {
    private float health;
    /**
     * Max health is fixed at 20 here, while the game reads it from the max-health attribute.
     */
    private final float maxHealth = 20.0F;
    private ItemStack mainHand = ItemStack.EMPTY;

    protected LivingEntity() {
        this(null, null);
    }

    protected LivingEntity(EntityType<?> type, Level level) {
        super(type, level);
        health = maxHealth;
    }

    public ItemStack m_21120_(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? m_21205_() : ItemStack.EMPTY;
    }

    public ItemStack m_21205_() {
        return mainHand;
    }

    public void setMainHand(ItemStack stack) {
        mainHand = stack == null ? ItemStack.EMPTY : stack;
    }

    public float m_21223_() {
        return health;
    }

    public void setHealth(float value) {
        health = Math.max(0.0F, Math.min(maxHealth, value));
    }

    public float m_21233_() {
        return maxHealth;
    }

    public void m_5634_(float amount) {
        setHealth(health + amount);
    }

    /** Takes the damage; at zero health the entity dies and is removed. */
    public boolean m_6469_(DamageSource source, float amount) {
        if (!m_6084_() || amount <= 0.0F) {
            return false;
        }
        setHealth(health - amount);
        if (health <= 0.0F) {
            System.out.println("[world] " + m_7755_().getString() + " died");
            setRemoved(Entity.RemovalReason.KILLED);
        }
        return true;
    }

    public void m_6674_(InteractionHand hand) {
    }

    /**
     * Accepts every effect without storing it, while the game applies the effect and can refuse
     * it.
     */
    public boolean m_7292_(MobEffectInstance effect) {
        return true;
    }
}
