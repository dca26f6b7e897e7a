// Stand-in for the host (net.minecraft.world.entity.ai.goal.Goal), written for this project; not the real host code.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

public abstract class Goal {
    private EnumSet<Goal.Flag> flags = EnumSet.noneOf(Goal.Flag.class);

    public Goal() {
    }

    public void m_7021_(EnumSet<Goal.Flag> flags) {
        this.flags = EnumSet.copyOf(flags);
    }

    public EnumSet<Goal.Flag> flags() {
        return flags;
    }

    /**
     * Abstract in the game; here a goal that does not override it never starts.
     */
    public boolean m_8036_() {
        return false;
    }

    public void m_8037_() {
    }

    public void m_8041_() {
    }

    public boolean m_8045_() {
        return m_8036_();
    }

    public void m_8056_() {
    }

    public enum Flag {
        LOOK, MOVE, TARGET;
    }
}
