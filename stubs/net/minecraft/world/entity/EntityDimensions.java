// Stand-in for the host (net.minecraft.world.entity.EntityDimensions), written for this project; not the real host code.
package net.minecraft.world.entity;

public class EntityDimensions {
    protected EntityDimensions() {
    }

    public EntityDimensions m_20388_(float p0) {
        return null;
    }
}
