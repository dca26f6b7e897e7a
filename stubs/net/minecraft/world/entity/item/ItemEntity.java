// Stand-in for the host (net.minecraft.world.entity.item.ItemEntity), written for this project; not the real host code.
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;

public class ItemEntity extends Entity {
    protected ItemEntity() {
    }

    public ItemStack m_32055_() {
        return null;
    }

    public boolean m_32063_() {
        return false;
    }
}
