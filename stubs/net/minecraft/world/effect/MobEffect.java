// Stand-in for the host (net.minecraft.world.effect.MobEffect), written for this project; not the real host code.
package net.minecraft.world.effect;

public class MobEffect {
    protected MobEffect() {
    }

    public boolean m_19486_() {
        return false;
    }
}
