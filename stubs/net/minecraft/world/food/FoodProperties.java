// Stand-in for the host (net.minecraft.world.food.FoodProperties), written for this project; not the real host code.
package net.minecraft.world.food;

import com.mojang.datafixers.util.Pair;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.effect.MobEffectInstance;

public class FoodProperties {
    private final int nutrition;
    private final float saturation;
    private final List<Pair<MobEffectInstance, Float>> effects = new ArrayList<>();

    public FoodProperties(int nutrition, float saturation) {
        this.nutrition = nutrition;
        this.saturation = saturation;
    }

    public FoodProperties effect(MobEffectInstance effect, float probability) {
        effects.add(Pair.of(effect, probability));
        return this;
    }

    public int m_38744_() {
        return nutrition;
    }

    public float saturation() {
        return saturation;
    }

    public List<Pair<MobEffectInstance, Float>> m_38749_() {
        return effects;
    }
}
