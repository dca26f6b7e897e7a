// Stand-in for the host (net.minecraft.client.renderer.entity.EntityRendererProvider), written for this project; not the real host code.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.gui.Font;
import net.minecraft.client.model.geom.LayerDefinitions;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.Entity;

/** Makes the renderer of one entity type. */
@FunctionalInterface
public interface EntityRendererProvider<T extends Entity> {
    /** create(context) */
    EntityRenderer<T> m_174009_(EntityRendererProvider.Context context);

    /** What a renderer is made with: the dispatcher, the font and the model layers. */
    public static class Context {
        private final EntityRenderDispatcher dispatcher;
        private final Font font;

        protected Context() {
            this(null, new Font());
        }

        public Context(EntityRenderDispatcher dispatcher, Font font) {
            this.dispatcher = dispatcher;
            this.font = font;
        }

        /** bakeLayer(layer): a fresh part tree of the model layer. */
        public ModelPart m_174023_(ModelLayerLocation layer) {
            return LayerDefinitions.bake(layer);
        }

        /** Stand-in helper: the dispatcher the renderers belong to. */
        public EntityRenderDispatcher dispatcher() {
            return dispatcher;
        }

        /** Stand-in helper: the font. */
        public Font font() {
            return font;
        }
    }
}
