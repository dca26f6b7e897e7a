// Stand-in for the host (net.minecraftforge.event.entity.EntityLeaveLevelEvent), written for this project; not the real host code.
package net.minecraftforge.event.entity;

import net.minecraft.world.level.Level;

public class EntityLeaveLevelEvent extends EntityEvent {
    protected EntityLeaveLevelEvent() {
    }

    public Level getLevel() {
        return null;
    }
}
