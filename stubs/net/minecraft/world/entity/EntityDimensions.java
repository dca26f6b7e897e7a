// Stand-in for the host (net.minecraft.world.entity.EntityDimensions), written for this project; not the real host code.
package net.minecraft.world.entity;

public class EntityDimensions {
    private final float width;
    private final float height;

    public EntityDimensions(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public float width() {
        return width;
    }

    public float height() {
        return height;
    }

    public EntityDimensions m_20388_(float factor) {
        return new EntityDimensions(width * factor, height * factor);
    }
}
