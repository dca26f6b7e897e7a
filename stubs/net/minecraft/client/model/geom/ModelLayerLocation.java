// Stand-in for the host (net.minecraft.client.model.geom.ModelLayerLocation), written for this project; not the real host code.
package net.minecraft.client.model.geom;

import net.minecraft.resources.ResourceLocation;

/** Names one layer of a model, e.g. minecraft:player#main. */
public record ModelLayerLocation(ResourceLocation model, String layer) {
    @Override
    public String toString() {
        return model + "#" + layer;
    }
}
