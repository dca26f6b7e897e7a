// Stand-in for the host (net.minecraftforge.event.entity.EntityEvent), written for this project; not the real host code.
package net.minecraftforge.event.entity;

import net.minecraft.world.entity.Entity;
import net.minecraftforge.eventbus.api.Event;

public class EntityEvent extends Event {
    protected EntityEvent() {
    }

    public Entity getEntity() {
        return null;
    }
}
