/*
 * Treat item whose favourite flag, fixed at construction, is exposed through isFavourite and picks
 * which of two gray hint keys its tooltip shows.
 */
package com.veldazo.customsoul.item;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * 喂给生灵体的零食，可标记为其最爱的食物。
 */
public class AgentTreatItem extends Item {
    /**
     * Set once in the constructor. Callers read it through isFavourite.
     */
    private final boolean favourite;

    public AgentTreatItem(Properties properties, boolean favourite) {
        super(properties);
        this.favourite = favourite;
    }

    public boolean isFavourite() {
        return favourite;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        // Exactly one hint line is added. The key depends only on favourite.
        tooltip.add(Component.m_237115_(favourite ? "item.customsoul.treat.favourite_hint" : "item.customsoul.treat.hint")
            .m_130940_(ChatFormatting.GRAY));
    }
}
