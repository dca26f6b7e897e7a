// Stand-in helper for the host's mod loading (no such class in the host), written for this project; not the real host code.
package net.minecraftforge.registries;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.IEventBus;

/**
 * The mod-bus events the loader posts after the mod is constructed, in the order the game posts
 * them: the registry events (entity types, then items), the attribute event, then one event per
 * creative tab. What the last two collect is kept here for the rest of the stand-in and tests.
 */
public final class ModRegistration {
    private static final Map<EntityType<?>, AttributeSupplier> ATTRIBUTES = new IdentityHashMap<>();
    private static final Map<ResourceKey<CreativeModeTab>, List<ItemStack>> TABS = new HashMap<>();

    private ModRegistration() {
    }

    /** Posts every registration event on modBus; safe to call again (registries are filled once). */
    public static synchronized void fireAll(IEventBus modBus) {
        modBus.post(new RegisterEvent(ForgeRegistries.ENTITY_TYPES));
        modBus.post(new RegisterEvent(ForgeRegistries.ITEMS));

        EntityAttributeCreationEvent attributes = new EntityAttributeCreationEvent();
        modBus.post(attributes);
        ATTRIBUTES.putAll(attributes.getAttributes());

        for (ResourceKey<CreativeModeTab> tab : CreativeModeTabs.all()) {
            BuildCreativeModeTabContentsEvent contents = new BuildCreativeModeTabContentsEvent(tab);
            modBus.post(contents);
            TABS.put(tab, List.copyOf(contents.getEntries()));
        }
    }

    /** The attributes given for type in the attribute event, or null. */
    public static synchronized AttributeSupplier attributes(EntityType<?> type) {
        return ATTRIBUTES.get(type);
    }

    /** The stacks mods added to a creative tab (empty when none). */
    public static synchronized List<ItemStack> tabContents(ResourceKey<CreativeModeTab> tab) {
        return TABS.getOrDefault(tab, List.of());
    }
}
