// Stand-in for the host (net.minecraft.world.entity.ai.goal.RandomLookAroundGoal), written for this project; not the real host code.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;
import net.minecraft.world.entity.Mob;

public class RandomLookAroundGoal extends Goal {
    private final Mob mob;
    private int lookTime;

    public RandomLookAroundGoal(Mob mob) {
        this.mob = mob;
        m_7021_(EnumSet.of(Goal.Flag.LOOK, Goal.Flag.MOVE));
    }

    @Override
    public boolean m_8036_() {
        return mob.m_217043_().m_188501_() < 0.02F;
    }

    @Override
    public boolean m_8045_() {
        return lookTime >= 0;
    }

    @Override
    public void m_8056_() {
        lookTime = 20;
        // Snaps the yaw at once and holds it for a fixed 20 ticks, while the game turns through
        // its look control for 20 to 39 ticks.
        mob.m_146922_(mob.m_217043_().m_188501_() * 360.0F);
    }

    @Override
    public void m_8037_() {
        lookTime--;
    }
}
