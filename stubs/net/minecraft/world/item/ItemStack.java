// Stand-in for the host (net.minecraft.world.item.ItemStack), written for this project; not the real host code.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.level.ItemLike;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(Items.AIR, 0);

    private final Item item;
    private int count;

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count) {
        this.item = item == null ? Items.AIR : item.m_5456_();
        this.count = count;
    }

    public FoodProperties getFoodProperties(LivingEntity entity) {
        return item.food();
    }

    public boolean m_150930_(Item other) {
        // The real is(Item) compares getItem(), so an empty stack matches only air; here a used-up
        // bread stack still matches bread.
        return item == other;
    }

    public ItemStack m_255036_(int newCount) {
        return m_41619_() ? EMPTY : new ItemStack(item, newCount);
    }

    public int m_41613_() {
        return m_41619_() ? 0 : count;
    }

    public void setCount(int newCount) {
        count = newCount;
    }

    public boolean m_41619_() {
        return this == EMPTY || item == Items.AIR || count <= 0;
    }

    public Item m_41720_() {
        return m_41619_() ? Items.AIR : item;
    }

    public void m_41774_(int amount) {
        if (this != EMPTY) {
            count -= amount;
        }
    }

    public ItemStack m_41777_() {
        return m_255036_(count);
    }

    public Component m_41786_() {
        // Real names come from translation keys, with a block. prefix for block items; this stub
        // turns minecraft ids into literal text, so cooked_beef gives Cooked beef.
        ResourceLocation id = BuiltInRegistries.f_257033_.m_7981_(item);
        if (id == null) {
            return Component.m_237113_("?");
        }
        String namespace = id.toString().substring(0, id.toString().indexOf(':'));
        if ("minecraft".equals(namespace)) {
            String path = id.m_135815_().replace('_', ' ');
            return Component.m_237113_(Character.toUpperCase(path.charAt(0)) + path.substring(1));
        }
        return Component.m_237115_("item." + namespace + "." + id.m_135815_());
    }

    @Override
    public String toString() {
        return m_41613_() + " " + BuiltInRegistries.f_257033_.m_7981_(m_41720_());
    }
}
