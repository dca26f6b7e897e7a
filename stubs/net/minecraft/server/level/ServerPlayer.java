// Stand-in for the host (net.minecraft.server.level.ServerPlayer), written for this project; not the real host code.
package net.minecraft.server.level;

import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    protected ServerPlayer() {
    }

    public ServerLevel m_284548_() {
        return null;
    }
}
