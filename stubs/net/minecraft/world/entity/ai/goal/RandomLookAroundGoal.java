// Stand-in for the host (net.minecraft.world.entity.ai.goal.RandomLookAroundGoal), written for this project; not the real host code.
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.Mob;

public class RandomLookAroundGoal extends Goal {
    protected RandomLookAroundGoal() {
    }

    public RandomLookAroundGoal(Mob p0) {
    }
}
