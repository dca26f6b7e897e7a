// Stand-in for the host (net.minecraftforge.network.NetworkRegistry), written for this project; not the real host code.
package net.minecraftforge.network;

import java.util.function.Predicate;
import java.util.function.Supplier;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.simple.SimpleChannel;

public class NetworkRegistry {
    protected NetworkRegistry() {
    }

    /**
     * Client and server run in one process with the same code, so the version checks always agree
     * and are not consulted.
     */
    public static SimpleChannel newSimpleChannel(ResourceLocation name, Supplier<String> networkProtocolVersion,
                                                 Predicate<String> clientAcceptedVersions,
                                                 Predicate<String> serverAcceptedVersions) {
        return new SimpleChannel(name);
    }
}
