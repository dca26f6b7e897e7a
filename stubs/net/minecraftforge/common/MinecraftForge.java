// Stand-in for the host (net.minecraftforge.common.MinecraftForge), written for this project; not the real host code.
package net.minecraftforge.common;

import net.minecraftforge.eventbus.api.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;

public class MinecraftForge {
    protected MinecraftForge() {
    }

    /** The game (FORGE) bus. */
    public static final IEventBus EVENT_BUS = new EventBus();
}
