// Stand-in for the host (net.minecraftforge.server.ServerLifecycleHooks), written for this project; not the real host code.
package net.minecraftforge.server;

import net.minecraft.server.MinecraftServer;

public class ServerLifecycleHooks {
    protected ServerLifecycleHooks() {
    }

    public static MinecraftServer getCurrentServer() {
        return null;
    }
}
