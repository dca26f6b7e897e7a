// Stand-in for the host (net.minecraft.world.food.FoodProperties), written for this project; not the real host code.
package net.minecraft.world.food;

import com.mojang.datafixers.util.Pair;
import java.util.List;
import net.minecraft.world.effect.MobEffectInstance;

public class FoodProperties {
    protected FoodProperties() {
    }

    public int m_38744_() {
        return 0;
    }

    public List<Pair<MobEffectInstance,Float>> m_38749_() {
        return null;
    }
}
