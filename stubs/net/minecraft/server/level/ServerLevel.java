// Stand-in for the host (net.minecraft.server.level.ServerLevel), written for this project; not the real host code.
package net.minecraft.server.level;

import java.util.UUID;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

public class ServerLevel extends Level implements ServerLevelAccessor {
    protected ServerLevel() {
    }

    public MinecraftServer m_7654_() {
        return null;
    }

    public Iterable<Entity> m_8583_() {
        return null;
    }

    public <T extends ParticleOptions> int m_8767_(T p0, double p1, double p2, double p3, int p4, double p5, double p6, double p7, double p8) {
        return 0;
    }

    public Entity m_8791_(UUID p0) {
        return null;
    }
}
