// Stand-in for the host (net.minecraft.world.item.TooltipFlag), written for this project; not the real host code.
package net.minecraft.world.item;

public interface TooltipFlag {
}
