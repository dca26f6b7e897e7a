// Stand-in for the host (net.minecraft.world.item.ItemStack), written for this project; not the real host code.
package net.minecraft.world.item;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.food.FoodProperties;

public final class ItemStack {
    protected ItemStack() {
    }

    public FoodProperties getFoodProperties(LivingEntity p0) {
        return null;
    }

    public boolean m_150930_(Item p0) {
        return false;
    }

    public ItemStack m_255036_(int p0) {
        return null;
    }

    public int m_41613_() {
        return 0;
    }

    public boolean m_41619_() {
        return false;
    }

    public Item m_41720_() {
        return null;
    }

    public void m_41774_(int p0) {
    }

    public ItemStack m_41777_() {
        return null;
    }

    public Component m_41786_() {
        return null;
    }
}
