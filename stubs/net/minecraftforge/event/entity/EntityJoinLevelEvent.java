// Stand-in for the host (net.minecraftforge.event.entity.EntityJoinLevelEvent), written for this project; not the real host code.
package net.minecraftforge.event.entity;

import net.minecraft.world.level.Level;

public class EntityJoinLevelEvent extends EntityEvent {
    protected EntityJoinLevelEvent() {
    }

    public Level getLevel() {
        return null;
    }
}
