// Stand-in for the host (net.minecraft.world.entity.ai.control.LookControl), written for this project; not the real host code.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

/** Turns the mob toward the last point it was told to look at. */
public class LookControl {
    private final Mob mob;
    private double wantedX;
    private double wantedZ;
    private boolean looking;

    public LookControl(Mob mob) {
        this.mob = mob;
    }

    public void m_24950_(double x, double y, double z, float yawSpeed, float pitchSpeed) {
        wantedX = x;
        wantedZ = z;
        looking = true;
    }

    public void m_24960_(Entity entity, float yawSpeed, float pitchSpeed) {
        m_24950_(entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), yawSpeed, pitchSpeed);
    }

    public void tick() {
        if (looking) {
            double dx = wantedX - mob.m_20185_();
            double dz = wantedZ - mob.m_20189_();
            if (dx * dx + dz * dz > 1.0E-4D) {
                mob.m_146922_((float) (Math.toDegrees(Math.atan2(dz, dx)) - 90.0D));
            }
            looking = false;
        }
    }
}
