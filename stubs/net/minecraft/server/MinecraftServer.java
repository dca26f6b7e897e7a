// Stand-in for the host (net.minecraft.server.MinecraftServer), written for this project; not the real host code.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.concurrent.Executor;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.level.storage.WorldData;

public abstract class MinecraftServer implements Executor {
    protected MinecraftServer() {
    }

    public void execute(Runnable p0) {
    }

    public Iterable<ServerLevel> m_129785_() {
        return null;
    }

    public Path m_129843_(LevelResource p0) {
        return null;
    }

    public WorldData m_129910_() {
        return null;
    }

    public int m_129921_() {
        return 0;
    }

    public PlayerList m_6846_() {
        return null;
    }

    public boolean m_6982_() {
        return false;
    }
}
