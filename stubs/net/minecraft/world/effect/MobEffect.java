// Stand-in for the host (net.minecraft.world.effect.MobEffect), written for this project; not the real host code.
package net.minecraft.world.effect;

public class MobEffect {
    public static final MobEffect REGENERATION = new MobEffect("regeneration", true);
    public static final MobEffect POISON = new MobEffect("poison", false);

    private final String name;
    private final boolean beneficial;

    public MobEffect(String name, boolean beneficial) {
        this.name = name;
        this.beneficial = beneficial;
    }

    public boolean m_19486_() {
        return beneficial;
    }

    @Override
    public String toString() {
        return name;
    }
}
