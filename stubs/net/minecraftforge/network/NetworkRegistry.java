// Stand-in for the host (net.minecraftforge.network.NetworkRegistry), written for this project; not the real host code.
package net.minecraftforge.network;

import java.util.function.Predicate;
import java.util.function.Supplier;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.simple.SimpleChannel;

public class NetworkRegistry {
    protected NetworkRegistry() {
    }

    public static SimpleChannel newSimpleChannel(ResourceLocation p0, Supplier<String> p1, Predicate<String> p2, Predicate<String> p3) {
        return null;
    }
}
