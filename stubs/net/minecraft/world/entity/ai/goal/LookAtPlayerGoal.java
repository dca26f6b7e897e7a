// Stand-in for the host (net.minecraft.world.entity.ai.goal.LookAtPlayerGoal), written for this project; not the real host code.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;
import java.util.List;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

public class LookAtPlayerGoal extends Goal {
    private final Mob mob;
    private final Class<? extends LivingEntity> lookAtType;
    private final float distance;
    private LivingEntity lookAt;

    public LookAtPlayerGoal(Mob mob, Class<? extends LivingEntity> lookAtType, float distance) {
        this.mob = mob;
        this.lookAtType = lookAtType;
        this.distance = distance;
        m_7021_(EnumSet.of(Goal.Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
        // Takes the first match, not the nearest, and skips the game's random start chance and
        // look timer.
        List<? extends LivingEntity> near = mob.m_9236_().m_45976_(lookAtType, mob.m_20191_().m_82400_(distance));
        lookAt = near.isEmpty() ? null : near.get(0);
        return lookAt != null;
    }

    @Override
    public void m_8037_() {
        mob.m_21563_().m_24960_(lookAt, 10.0F, 10.0F);
    }
}
