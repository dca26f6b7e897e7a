// Stand-in for the host (net.minecraft.world.damagesource.DamageSource), written for this project; not the real host code.
package net.minecraft.world.damagesource;

public class DamageSource {
    public DamageSource() {
    }
}
