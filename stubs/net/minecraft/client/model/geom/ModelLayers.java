// Stand-in for the host (net.minecraft.client.model.geom.ModelLayers), written for this project; not the real host code.
package net.minecraft.client.model.geom;

import net.minecraft.resources.ResourceLocation;

/** The model layers the stand-in knows. */
public class ModelLayers {
    protected ModelLayers() {
    }

    /** PLAYER: the humanoid body of a player (64x64 skin). */
    public static final ModelLayerLocation f_171162_ = new ModelLayerLocation(new ResourceLocation("minecraft", "player"), "main");
}
