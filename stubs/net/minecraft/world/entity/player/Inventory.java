// Stand-in for the host (net.minecraft.world.entity.player.Inventory), written for this project; not the real host code.
package net.minecraft.world.entity.player;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;

public class Inventory {
    public final NonNullList<ItemStack> f_35974_ = NonNullList.withSize(36, ItemStack.EMPTY);
    public int selected;

    public Inventory() {
    }

    public ItemStack getSelected() {
        // The real getSelected gives an empty stack unless selected is a hotbar slot, 0 to 8; this
        // stub reads any index.
        return f_35974_.get(selected);
    }

    /** Merges into stacks of the same item, then fills empty slots; true when all of it fit. */
    public boolean m_36054_(ItemStack stack) {
        // The real add returns true once any part of the stack fits, and empties a creative
        // player's stack that fits nowhere; this stub returns true only when all of it fits.
        if (stack.m_41619_()) {
            return false;
        }
        int max = stack.m_41720_().maxStackSize();
        for (ItemStack slot : f_35974_) {
            if (!slot.m_41619_() && slot.m_41720_() == stack.m_41720_() && slot.m_41613_() < max) {
                int moved = Math.min(max - slot.m_41613_(), stack.m_41613_());
                slot.setCount(slot.m_41613_() + moved);
                stack.m_41774_(moved);
                if (stack.m_41619_()) {
                    return true;
                }
            }
        }
        for (int i = 0; i < f_35974_.size(); i++) {
            if (f_35974_.get(i).m_41619_()) {
                int moved = Math.min(max, stack.m_41613_());
                f_35974_.set(i, stack.m_255036_(moved));
                stack.m_41774_(moved);
                if (stack.m_41619_()) {
                    return true;
                }
            }
        }
        return false;
    }

    public void m_6836_(int slot, ItemStack stack) {
        f_35974_.set(slot, stack);
    }

    public ItemStack m_8020_(int slot) {
        return slot >= 0 && slot < f_35974_.size() ? f_35974_.get(slot) : ItemStack.EMPTY;
    }
}
