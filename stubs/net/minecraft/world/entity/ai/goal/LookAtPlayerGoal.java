// Stand-in for the host (net.minecraft.world.entity.ai.goal.LookAtPlayerGoal), written for this project; not the real host code.
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

public class LookAtPlayerGoal extends Goal {
    protected LookAtPlayerGoal() {
    }

    public LookAtPlayerGoal(Mob p0, Class<? extends LivingEntity> p1, float p2) {
    }
}
