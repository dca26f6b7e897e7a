// Stand-in for the host (net.minecraft.server.players.PlayerList), written for this project; not the real host code.
package net.minecraft.server.players;

import java.util.List;
import java.util.UUID;
import net.minecraft.server.level.ServerPlayer;

public class PlayerList {
    protected PlayerList() {
    }

    public ServerPlayer m_11259_(UUID p0) {
        return null;
    }

    public List<ServerPlayer> m_11314_() {
        return null;
    }
}
