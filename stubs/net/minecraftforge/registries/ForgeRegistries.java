// Stand-in for the host (net.minecraftforge.registries.ForgeRegistries), written for this project; not the real host code.
package net.minecraftforge.registries;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;

/** The registries mods add to; each one writes through to the matching BuiltInRegistries table. */
public class ForgeRegistries {
    public static final IForgeRegistry<EntityType<?>> ENTITY_TYPES = new Backed<>("entity_type", BuiltInRegistries.f_256780_);
    public static final IForgeRegistry<Item> ITEMS = new Backed<>("item", BuiltInRegistries.f_257033_);

    protected ForgeRegistries() {
    }

    /**
     * Only register is implemented, writing straight into the vanilla table, unlike Forge's
     * IForgeRegistry, which also offers lookups such as getValue and containsKey.
     */
    private static final class Backed<V> implements IForgeRegistry<V> {
        private final ResourceLocation name;
        private final MappedRegistry<V> registry;

        private Backed(String name, MappedRegistry<V> registry) {
            this.name = ResourceLocation.fromNamespaceAndPath("minecraft", name);
            this.registry = registry;
        }

        @Override
        public void register(ResourceLocation key, V value) {
            if (registry.m_7804_(key)) {
                throw new IllegalStateException("Duplicate registration of " + key + " in " + name);
            }
            registry.register(key, value);
        }

        @Override
        public String toString() {
            return name.toString();
        }
    }
}
