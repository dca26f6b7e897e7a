// Stand-in for the host (net.minecraft.world.entity.EntityType), written for this project; not the real host code.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {
    protected EntityType() {
    }

    public static final EntityType<Entity> f_147036_ = null;

    public T m_20615_(Level p0) {
        return null;
    }
}
