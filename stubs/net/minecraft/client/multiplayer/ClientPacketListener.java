// Stand-in for the host (net.minecraft.client.multiplayer.ClientPacketListener), written for this project; not the real host code.
package net.minecraft.client.multiplayer;

public class ClientPacketListener {
    protected ClientPacketListener() {
    }

    public void m_246623_(String p0) {
    }
}
