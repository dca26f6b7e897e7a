// Stand-in for the host (net.minecraft.world.entity.ai.goal.GoalSelector), written for this project; not the real host code.
package net.minecraft.world.entity.ai.goal;

public class GoalSelector {
    protected GoalSelector() {
    }

    public void m_25352_(int p0, Goal p1) {
    }
}
