// Stand-in for the host (net.minecraft.world.food.FoodData), written for this project; not the real host code.
package net.minecraft.world.food;

public class FoodData {
    protected FoodData() {
    }

    public int m_38702_() {
        return 0;
    }

    public void m_38707_(int p0, float p1) {
    }
}
