// Stand-in for the host (net.minecraft.client.multiplayer.ClientLevel), written for this project; not the real host code.
package net.minecraft.client.multiplayer;

import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    protected ClientLevel() {
    }
}
