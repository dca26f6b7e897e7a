// Stand-in for the host (net.minecraft.world.food.FoodData), written for this project; not the real host code.
package net.minecraft.world.food;

public class FoodData {
    private int foodLevel = 20;
    private float saturation = 5.0F;

    public FoodData() {
    }

    public int m_38702_() {
        return foodLevel;
    }

    public void setFoodLevel(int level) {
        foodLevel = Math.max(0, Math.min(20, level));
    }

    public void m_38707_(int nutrition, float saturationModifier) {
        setFoodLevel(foodLevel + nutrition);
        saturation = Math.min(saturation + nutrition * saturationModifier * 2.0F, foodLevel);
    }
}
