// Stand-in for the host (net.minecraft.world.entity.EntityType), written for this project; not the real host code.
package net.minecraft.world.entity;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {
    /**
     * The marker and item types build nothing, so create gives null for them, unlike the game; the
     * player type gives null in both.
     */
    public static final EntityType<Entity> f_147036_ = register("marker", new EntityType<>((type, level) -> null, 0.0F, 0.0F));
    public static final EntityType<Entity> ITEM = register("item", new EntityType<>((type, level) -> null, 0.25F, 0.25F));
    public static final EntityType<Entity> PLAYER = register("player", new EntityType<>((type, level) -> null, 0.6F, 1.8F));
    public static final EntityType<Zombie> ZOMBIE = register("zombie", new EntityType<>(Zombie::new, 0.6F, 1.95F));

    private final EntityFactory<T> factory;
    private final EntityDimensions dimensions;

    public EntityType(EntityFactory<T> factory, float width, float height) {
        this.factory = factory;
        this.dimensions = new EntityDimensions(width, height);
    }

    public T m_20615_(Level level) {
        return factory.create(this, level);
    }

    public EntityDimensions dimensions() {
        return dimensions;
    }

    /** getDescription(): the translated entity.<namespace>.<path>, e.g. "Zombie". */
    public Component m_20676_() {
        ResourceLocation id = BuiltInRegistries.f_256780_.m_7981_(this);
        return Component.m_237115_(id == null ? "entity" : "entity." + id.m_135827_() + "." + id.m_135815_());
    }

    private static <T extends Entity> EntityType<T> register(String id, EntityType<T> type) {
        return BuiltInRegistries.f_256780_.register(ResourceLocation.fromNamespaceAndPath("minecraft", id), type);
    }

    /** Stand-in helper: collects what an EntityType needs and builds it. */
    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private float width = 0.6F;
        private float height = 1.8F;

        private Builder(EntityFactory<T> factory) {
            this.factory = factory;
        }

        /** of(factory, category) */
        public static <T extends Entity> Builder<T> m_20704_(EntityFactory<T> factory, MobCategory category) {
            // The category is dropped here, while the game's builder keeps it on the type it
            // builds.
            return new Builder<>(factory);
        }

        /** sized(width, height) */
        public Builder<T> m_20699_(float width, float height) {
            this.width = width;
            this.height = height;
            return this;
        }

        /** build(id): the id names the type for data fixing only; the registry key is given at registration. */
        public EntityType<T> m_20712_(String id) {
            return new EntityType<>(factory, width, height);
        }
    }

    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }
}
