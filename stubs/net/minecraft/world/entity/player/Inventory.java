// Stand-in for the host (net.minecraft.world.entity.player.Inventory), written for this project; not the real host code.
package net.minecraft.world.entity.player;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;

public class Inventory {
    protected Inventory() {
    }

    public NonNullList<ItemStack> f_35974_;

    public boolean m_36054_(ItemStack p0) {
        return false;
    }

    public void m_6836_(int p0, ItemStack p1) {
    }

    public ItemStack m_8020_(int p0) {
        return null;
    }
}
