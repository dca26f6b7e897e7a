// Stand-in for the host (net.minecraft.client.player.LocalPlayer), written for this project; not the real host code.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    protected LocalPlayer() {
    }

    public ClientPacketListener f_108617_;
}
