// Stand-in for the host (net.minecraft.world.entity.ai.navigation.PathNavigation), written for this project; not the real host code.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

/** Walks the mob straight toward its target, a fixed step per tick, on top of the ground. */
public class PathNavigation {
    /** Blocks per tick at speed 1. */
    public static final double STEP = 0.25D;

    private final Mob mob;
    private Vec3 target;
    private double speed;

    public PathNavigation(Mob mob) {
        this.mob = mob;
    }

    public boolean m_26519_(double x, double y, double z, double speed) {
        this.target = new Vec3(x, y, z);
        this.speed = speed;
        // Always true here, while the game gives false when no path is found.
        return true;
    }

    public boolean m_26571_() {
        return target == null;
    }

    public void m_26573_() {
        target = null;
        mob.setDeltaMovement(Vec3.ZERO);
    }

    public boolean m_5624_(Entity entity, double speed) {
        return m_26519_(entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), speed);
    }

    public void tick() {
        if (target == null) {
            mob.setDeltaMovement(Vec3.ZERO);
            return;
        }
        double dx = target.f_82479_ - mob.m_20185_();
        double dz = target.f_82481_ - mob.m_20189_();
        double distance = Math.sqrt(dx * dx + dz * dz);
        double step = STEP * speed;
        double nx;
        double nz;
        if (distance <= step) {
            nx = target.f_82479_;
            nz = target.f_82481_;
            target = null;
        } else {
            nx = mob.m_20185_() + dx / distance * step;
            nz = mob.m_20189_() + dz / distance * step;
            mob.m_146922_((float) (Math.toDegrees(Math.atan2(dz, dx)) - 90.0D));
        }
        int ground = mob.m_9236_().m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, (int) Math.floor(nx), (int) Math.floor(nz));
        mob.setDeltaMovement(new Vec3(nx - mob.m_20185_(), 0.0D, nz - mob.m_20189_()));
        // Puts the mob on the heightmap top each step, so it rises any height at once, while the
        // game moves it through its move control.
        mob.m_6034_(nx, ground, nz);
    }
}
