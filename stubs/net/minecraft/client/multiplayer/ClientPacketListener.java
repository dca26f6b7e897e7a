// Stand-in for the host (net.minecraft.client.multiplayer.ClientPacketListener), written for this project; not the real host code.
package net.minecraft.client.multiplayer;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.server.ServerLifecycleHooks;

public class ClientPacketListener {
    private final ServerPlayer player;

    public ClientPacketListener(ServerPlayer player) {
        this.player = player;
    }

    /** sendCommand: the server runs the command (no slash) as this player on its next tick. */
    public void m_246623_(String command) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server != null) {
            server.execute(() -> server.runCommand(player, command));
        }
    }
}
