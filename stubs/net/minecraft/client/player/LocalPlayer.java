// Stand-in for the host (net.minecraft.client.player.LocalPlayer), written for this project; not the real host code.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

/** The client's copy of the player; it takes the server player's place each client tick. */
public class LocalPlayer extends Player {
    /** connection */
    public ClientPacketListener f_108617_;
    private final ServerPlayer mirrored;

    public LocalPlayer(ClientLevel level, ServerPlayer mirrored) {
        super(level, mirrored.m_20148_(), mirrored.name());
        this.mirrored = mirrored;
        this.f_108617_ = new ClientPacketListener(mirrored);
        syncFromServer();
    }

    public void syncFromServer() {
        m_146867_();
        m_6034_(mirrored.m_20185_(), mirrored.m_20186_(), mirrored.m_20189_());
        m_146922_(mirrored.m_146908_());
        m_146926_(mirrored.xRot());
    }

    /** displayClientMessage(message, actionBar): shown only on this client. */
    @Override
    public void m_5661_(Component message, boolean actionBar) {
        System.out.println((actionBar ? "[actionbar] " : "[chat] ") + message.getString());
    }
}
