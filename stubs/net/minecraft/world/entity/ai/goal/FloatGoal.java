// Stand-in for the host (net.minecraft.world.entity.ai.goal.FloatGoal), written for this project; not the real host code.
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.Mob;

public class FloatGoal extends Goal {
    protected FloatGoal() {
    }

    public FloatGoal(Mob p0) {
    }
}
