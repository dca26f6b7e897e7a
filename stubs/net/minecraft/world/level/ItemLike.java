// Stand-in for the host (net.minecraft.world.level.ItemLike), written for this project; not the real host code.
package net.minecraft.world.level;

import net.minecraft.world.item.Item;

public interface ItemLike {
    /** asItem() */
    Item m_5456_();
}
