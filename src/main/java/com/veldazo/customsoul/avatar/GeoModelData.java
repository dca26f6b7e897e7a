package com.veldazo.customsoul.avatar;

import java.util.List;

/**
 * Parsed minecraft:geometry model. Positions, sizes, pivots and inflation are in model pixels
 * (sixteenths of a block), rotations in degrees, UVs in texture pixels. Vectors have three
 * components, except uv which has two.
 */
public record GeoModelData(int textureWidth, int textureHeight, List<Bone> bones) {

    /**
     * A blank parent marks a root bone.
     */
    public record Bone(String name, String parent, float[] pivot, float[] rotation, List<Cube> cubes) {
    }

    /**
     * A pivot of NaN means the cube has no pivot of its own and its rotation is not applied; it is
     * kept as NaN, not replaced by zero.
     */
    public record Cube(float[] origin, float[] size, float[] pivot, float[] rotation, float[] uv,
                       float inflate, boolean mirror) {
    }
}
