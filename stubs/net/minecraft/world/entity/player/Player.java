// Stand-in for the host (net.minecraft.world.entity.player.Player), written for this project; not the real host code.
package net.minecraft.world.entity.player;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.food.FoodData;

public abstract class Player extends LivingEntity {
    protected Player() {
    }

    public int f_36078_;

    public Inventory m_150109_() {
        return null;
    }

    public Abilities m_150110_() {
        return null;
    }

    public FoodData m_36324_() {
        return null;
    }

    public boolean m_36391_(boolean p0) {
        return false;
    }

    public void m_5661_(Component p0, boolean p1) {
    }
}
