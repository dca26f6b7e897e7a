// Stand-in for the host (net.minecraft.client.renderer.entity.EntityRenderDispatcher), written for this project; not the real host code.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

/** Holds the registered renderer providers and, once made, one renderer per entity type. */
public class EntityRenderDispatcher {
    private final Map<EntityType<?>, EntityRendererProvider<?>> providers = new LinkedHashMap<>();
    private final Map<EntityType<?>, EntityRenderer<?>> renderers = new LinkedHashMap<>();

    public EntityRenderDispatcher() {
    }

    /** Stand-in helper: registers the provider of a type (what the renderer registration event collects). */
    public <T extends Entity> void register(EntityType<? extends T> type, EntityRendererProvider<T> provider) {
        providers.put(type, provider);
    }

    /** Stand-in helper: makes the renderers from the providers, as the host does when resources load. */
    public void createRenderers(Font font) {
        EntityRendererProvider.Context context = new EntityRendererProvider.Context(this, font);
        renderers.clear();
        providers.forEach((type, provider) -> renderers.put(type, provider.m_174009_(context)));
    }

    /** Stand-in helper: the renderer of the entity's type, or null when none is registered. */
    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T> getRenderer(T entity) {
        return (EntityRenderer<? super T>) renderers.get(entity.m_6095_());
    }

    /**
     * Stand-in helper: renders the entity at its place relative to the camera position, with full
     * light. Fails as the host does when the entity's type has no renderer.
     */
    public <T extends Entity> void render(T entity, double cameraX, double cameraY, double cameraZ, float partialTick,
                                          PoseStack poseStack, MultiBufferSource buffers) {
        EntityRenderer<? super T> renderer = getRenderer(entity);
        if (renderer == null) {
            throw new IllegalStateException("No renderer registered for " + entity.m_6095_());
        }
        poseStack.m_85836_();
        poseStack.m_252880_((float) (entity.m_20185_() - cameraX), (float) (entity.m_20186_() - cameraY), (float) (entity.m_20189_() - cameraZ));
        renderer.m_7392_(entity, entity.m_146908_(), partialTick, poseStack, buffers, 0xF000F0);
        poseStack.m_85849_();
    }
}
