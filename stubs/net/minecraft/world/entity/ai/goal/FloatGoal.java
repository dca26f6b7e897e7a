// Stand-in for the host (net.minecraft.world.entity.ai.goal.FloatGoal), written for this project; not the real host code. The stand-in has no swimming, so it never runs.
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.Mob;

public class FloatGoal extends Goal {
    public FloatGoal(Mob mob) {
    }
}
