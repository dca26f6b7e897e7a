// Stand-in for the host (net.minecraft.world.entity.item.ItemEntity), written for this project; not the real host code.
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** A dropped stack; it can be picked up after 10 ticks. */
public class ItemEntity extends Entity {
    private final ItemStack stack;
    private int pickupDelay = 10;

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        super(EntityType.ITEM, level);
        this.stack = stack;
        m_6034_(x, y, z);
    }

    public ItemStack m_32055_() {
        return stack;
    }

    public boolean m_32063_() {
        return pickupDelay > 0;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (pickupDelay > 0) {
            pickupDelay--;
        }
        if (stack.m_41619_()) {
            m_146870_();
        }
    }
}
