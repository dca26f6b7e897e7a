// Stand-in for the host (net.minecraft.world.item.Items), written for this project; not the real host code.
package net.minecraft.world.item;

public class Items {
    protected Items() {
    }

    public static final Item f_42000_ = null;
}
