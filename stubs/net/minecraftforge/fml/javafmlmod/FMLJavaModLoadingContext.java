// Stand-in for the host (net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext), written for this project; not the real host code.
package net.minecraftforge.fml.javafmlmod;

import net.minecraftforge.eventbus.api.IEventBus;

public class FMLJavaModLoadingContext {
    protected FMLJavaModLoadingContext() {
    }

    public static FMLJavaModLoadingContext get() {
        return null;
    }

    public IEventBus getModEventBus() {
        return null;
    }
}
