// Stand-in for the host (net.minecraft.world.food.FoodProperties), written for this project; not the real host code.
package net.minecraft.world.food;

import com.mojang.datafixers.util.Pair;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.effect.MobEffectInstance;

public class FoodProperties {
    private final int nutrition;
    private final List<Pair<MobEffectInstance, Float>> effects;

    private FoodProperties(int nutrition, List<Pair<MobEffectInstance, Float>> effects) {
        this.nutrition = nutrition;
        this.effects = effects;
    }

    public int m_38744_() {
        return nutrition;
    }

    public List<Pair<MobEffectInstance, Float>> m_38749_() {
        return effects;
    }

    public static class Builder {
        private int nutrition;
        private final List<Pair<MobEffectInstance, Float>> effects = new ArrayList<>();

        public Builder() {
        }

        /** nutrition(int) */
        public Builder m_38760_(int nutrition) {
            this.nutrition = nutrition;
            return this;
        }

        /** saturationMod(float): nothing here reads saturation. */
        public Builder m_38758_(float saturation) {
            // The real saturationMod keeps the value for the built properties; this stub drops it.
            return this;
        }

        /** effect(effect, probability) */
        public Builder m_38762_(MobEffectInstance effect, float probability) {
            effects.add(Pair.of(effect, probability));
            return this;
        }

        /** build() */
        public FoodProperties m_38767_() {
            return new FoodProperties(nutrition, effects);
        }
    }
}
