// Stand-in for the host (net.minecraftforge.event.entity.EntityAttributeCreationEvent), written for this project; not the real host code.
package net.minecraftforge.event.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraftforge.eventbus.api.Event;

/** Mod-bus event: mods give the attributes of their own living entity types. */
public class EntityAttributeCreationEvent extends Event {
    public EntityAttributeCreationEvent() {
    }

    public void put(EntityType<? extends LivingEntity> type, AttributeSupplier supplier) {
    }
}
