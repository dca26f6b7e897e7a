// Stand-in for the host (net.minecraft.world.item.CreativeModeTab), written for this project; not the real host code.
package net.minecraft.world.item;

/** A page of the creative inventory; the stand-in names tabs by their keys in CreativeModeTabs. */
public class CreativeModeTab {
    protected CreativeModeTab() {
    }
}
