// Stand-in for the host (net.minecraft.server.level.ServerPlayer), written for this project; not the real host code.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

/** The player on the server; every line it is sent is printed to the console and kept. */
public class ServerPlayer extends Player {
    private final List<String> received = new ArrayList<>();
    public int permissionLevel = 4;

    public ServerPlayer(ServerLevel level, UUID uuid, String name) {
        super(level, uuid, name);
    }

    public ServerLevel m_284548_() {
        return (ServerLevel) m_9236_();
    }

    @Override
    public void m_213846_(Component message) {
        show("[chat] ", message);
    }

    @Override
    public void m_5661_(Component message, boolean actionBar) {
        show(actionBar ? "[actionbar] " : "[chat] ", message);
    }

    @Override
    public boolean m_20310_(int level) {
        return permissionLevel >= level;
    }

    /** Every line this player was sent, prefixed with [chat] or [actionbar]. */
    public List<String> received() {
        return received;
    }

    private void show(String prefix, Component message) {
        String line = prefix + message.getString();
        received.add(line);
        System.out.println(line);
    }
}
