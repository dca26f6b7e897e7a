// Stand-in for the host (net.minecraft.client.multiplayer.ClientLevel), written for this project; not the real host code.
package net.minecraft.client.multiplayer;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

/** The client's view of a single-player world: the server level's own blocks and entities. */
public class ClientLevel extends Level {
    private final ServerLevel shown;

    public ClientLevel(ServerLevel shown) {
        super(shown, true);
        this.shown = shown;
    }

    @Override
    public long m_46467_() {
        return shown.m_46467_();
    }

    @Override
    public long m_46468_() {
        return shown.m_46468_();
    }

    /** The server adds and removes entities; the client only looks. */
    @Override
    public boolean m_7967_(Entity entity) {
        return false;
    }
}
