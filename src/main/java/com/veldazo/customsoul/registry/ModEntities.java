/*
 * Registers the agent entity type through a Forge DeferredRegister and supplies its attributes.
 * register(modBus) has to attach the register to the mod event bus before AGENT holds a value.
 * createAttributes runs later, when Forge fires the attribute-creation event, and reads
 * AGENT.get(). That read only succeeds after registration has run.
 */
package com.veldazo.customsoul.registry;

import com.veldazo.customsoul.CustomSoulMod;
import com.veldazo.customsoul.entity.AgentEntity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/** Entity types of the mod: the agent, registered as "customsoul:agent". */
public final class ModEntities {
    /**
     * Entries are created only after register(modBus) attaches this register to the mod bus.
     */
    private static final DeferredRegister<EntityType<?>> ENTITY_TYPES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, CustomSoulMod.MOD_ID);

    /** Player-sized; the entity scales its own dimensions by the avatar scale. */
    public static final RegistryObject<EntityType<AgentEntity>> AGENT = ENTITY_TYPES.register("agent",
            () -> EntityType.Builder.<AgentEntity>m_20704_(AgentEntity::new, MobCategory.CREATURE)
                    .m_20699_(0.6F, 1.8F)
                    .m_20712_("agent"));

    private ModEntities() {
    }

    public static void register(IEventBus modBus) {
        ENTITY_TYPES.register(modBus);
    }

    public static void createAttributes(EntityAttributeCreationEvent event) {
        // The attribute set comes from AgentEntity.createAttributes, so changes to the agent's
        // attributes belong there.
        event.put(AGENT.get(), AgentEntity.createAttributes().m_22265_());
    }
}
