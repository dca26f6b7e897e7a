// Stand-in helper for the host's mod loading (no such class in the host), written for this project; not the real host code.
package net.minecraftforge.registries;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.IEventBus;

/**
 * The mod-bus events the loader posts after the mod is constructed, in the order the game posts
 * them: the registry events (entity types, then items), the attribute event, then one event per
 * creative tab.
 */
public final class ModRegistration {
    private ModRegistration() {
    }

    /** Posts every registration event on modBus; safe to call again (registries are filled once). */
    public static synchronized void fireAll(IEventBus modBus) {
        modBus.post(new RegisterEvent(ForgeRegistries.ENTITY_TYPES));
        modBus.post(new RegisterEvent(ForgeRegistries.ITEMS));
        modBus.post(new EntityAttributeCreationEvent());
        for (ResourceKey<CreativeModeTab> tab : CreativeModeTabs.all()) {
            modBus.post(new BuildCreativeModeTabContentsEvent(tab));
        }
    }
}
