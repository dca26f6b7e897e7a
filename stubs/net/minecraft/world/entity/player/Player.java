// Stand-in for the host (net.minecraft.world.entity.player.Player), written for this project; not the real host code.
package net.minecraft.world.entity.player;

import java.util.UUID;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    private final String name;
    private final Inventory inventory = new Inventory();
    private final Abilities abilities = new Abilities();
    private final FoodData foodData = new FoodData();
    public int f_36078_;

    protected Player(Level level, UUID uuid, String name) {
        super(net.minecraft.world.entity.EntityType.PLAYER, level);
        this.name = name;
        setUUID(uuid);
    }

    public Inventory m_150109_() {
        return inventory;
    }

    public Abilities m_150110_() {
        return abilities;
    }

    public FoodData m_36324_() {
        return foodData;
    }

    public boolean m_36391_(boolean ignoreHunger) {
        // The real canEat also returns true for an invulnerable player; this stub checks only the
        // flag and the food level.
        return ignoreHunger || foodData.m_38702_() < 20;
    }

    @Override
    public ItemStack m_21205_() {
        return inventory.getSelected();
    }

    @Override
    public void setMainHand(ItemStack stack) {
        inventory.m_6836_(inventory.selected, stack == null ? ItemStack.EMPTY : stack);
    }

    public void m_5661_(Component message, boolean actionBar) {
    }

    @Override
    public Component m_7755_() {
        return Component.m_237113_(name);
    }

    public String name() {
        return name;
    }
}
