// Stand-in for the host (net.minecraftforge.network.PacketDistributor), written for this project; not the real host code.
package net.minecraftforge.network;

import java.util.function.Supplier;
import net.minecraft.server.level.ServerPlayer;

public class PacketDistributor<T> {
    protected PacketDistributor() {
    }

    public static final PacketDistributor<ServerPlayer> PLAYER = null;

    public PacketDistributor.PacketTarget with(Supplier<T> p0) {
        return null;
    }

    public static class PacketTarget {
        protected PacketTarget() {
        }
    }
}
