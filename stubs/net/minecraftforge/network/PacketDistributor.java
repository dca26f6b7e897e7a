// Stand-in for the host (net.minecraftforge.network.PacketDistributor), written for this project; not the real host code.
package net.minecraftforge.network;

import java.util.function.Supplier;
import net.minecraft.server.level.ServerPlayer;

public class PacketDistributor<T> {
    protected PacketDistributor() {
    }

    /** To one player; in this one-client stand-in that is the local client. */
    public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>();

    public PacketDistributor.PacketTarget with(Supplier<T> target) {
        Object value = target.get();
        return new PacketTarget(value instanceof ServerPlayer player ? player : null);
    }

    public static class PacketTarget {
        private final ServerPlayer player;

        protected PacketTarget() {
            this(null);
        }

        public PacketTarget(ServerPlayer player) {
            this.player = player;
        }

        /** The player the message goes to (null if none was given). */
        public ServerPlayer getPlayer() {
            return player;
        }
    }
}
