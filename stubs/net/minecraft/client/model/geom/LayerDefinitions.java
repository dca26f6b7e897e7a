// Stand-in for the host (net.minecraft.client.model.geom.LayerDefinitions), written for this project; not the real host code.
package net.minecraft.client.model.geom;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Builds the parts of the model layers the stand-in knows. */
public final class LayerDefinitions {
    private LayerDefinitions() {
    }

    /** Stand-in helper: a fresh part tree for the layer. */
    public static ModelPart bake(ModelLayerLocation location) {
        if (location.equals(ModelLayers.f_171162_)) {
            return humanoid();
        }
        throw new IllegalArgumentException("No model for layer " + location);
    }

    /** Head, hat, body, two arms and two legs of a 64x64 player skin. */
    private static ModelPart humanoid() {
        Map<String, ModelPart> parts = new LinkedHashMap<>();
        parts.put("head", part(-4, -8, -4, 8, 8, 8, 0.0F, 0, 0).at(0, 0, 0));
        parts.put("hat", part(-4, -8, -4, 8, 8, 8, 0.5F, 32, 0).at(0, 0, 0));
        parts.put("body", part(-4, 0, -2, 8, 12, 4, 0.0F, 16, 16).at(0, 0, 0));
        parts.put("right_arm", part(-3, -2, -2, 4, 12, 4, 0.0F, 40, 16).at(-5, 2, 0));
        parts.put("left_arm", part(-1, -2, -2, 4, 12, 4, 0.0F, 32, 48).at(5, 2, 0));
        parts.put("right_leg", part(-2, 0, -2, 4, 12, 4, 0.0F, 0, 16).at(-1.9F, 12, 0));
        parts.put("left_leg", part(-2, 0, -2, 4, 12, 4, 0.0F, 16, 48).at(1.9F, 12, 0));
        return new ModelPart(List.of(), parts);
    }

    private static ModelPart part(float x, float y, float z, float sizeX, float sizeY, float sizeZ, float grow, int u, int v) {
        return new ModelPart(List.of(new ModelPart.Cube(x, y, z, sizeX, sizeY, sizeZ, grow, u, v, 64, 64)), Map.of());
    }
}
