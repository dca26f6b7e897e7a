/*
 * Parses a geometry JSON file into an immutable GeoModelData, reading only the first entry of the
 * minecraft:geometry array. Bones and their cubes are read in file order; missing vectors get
 * defaults, and every number that is present must be finite. Fixed limits on bone count, total
 * cube count, texture size and cube size make oversized or malformed models fail with
 * IllegalArgumentException.
 */
package com.veldazo.customsoul.avatar;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class GeoModelLoader {
    /**
     * The cube limit applies to the running total across all bones, not to each bone.
     */
    private static final int MAX_BONES = 1024;
    private static final int MAX_CUBES = 16384;

    private GeoModelLoader() {}

    public static GeoModelData load(Path model) throws Exception {
        // The whole file is read into memory as UTF-8; a root that is not a JSON object makes
        // getAsJsonObject throw.
        JsonObject root = JsonParser.parseString(Files.readString(model, StandardCharsets.UTF_8)).getAsJsonObject();
        JsonArray geometry = root.getAsJsonArray("minecraft:geometry");
        if (geometry == null || geometry.isEmpty()) throw new IllegalArgumentException("Geo model has no geometry");
        JsonObject source = geometry.get(0).getAsJsonObject();
        JsonObject description = source.getAsJsonObject("description");
        // A missing description or size falls back to 64; a present value outside 1 to 8192 is
        // rejected, so 0 or 16384 throws.
        int textureWidth = bounded(integer(description, "texture_width", 64), 1, 8192);
        int textureHeight = bounded(integer(description, "texture_height", 64), 1, 8192);
        JsonArray rawBones = source.getAsJsonArray("bones");
        // A missing bones array is rejected, but an empty one is accepted and yields a model with
        // no bones.
        if (rawBones == null || rawBones.size() > MAX_BONES) throw new IllegalArgumentException("Invalid Geo bone count");
        List<GeoModelData.Bone> bones = new ArrayList<>();
        int cubeCount = 0;
        for (JsonElement element : rawBones) {
            JsonObject rawBone = element.getAsJsonObject();
            String name = string(rawBone, "name", "");
            if (name.isBlank()) throw new IllegalArgumentException("Geo bone has no name");
            String parent = string(rawBone, "parent", "");
            float[] pivot = vector(rawBone.get("pivot"), 3, 0F);
            float[] rotation = vector(rawBone.get("rotation"), 3, 0F);
            List<GeoModelData.Cube> cubes = new ArrayList<>();
            JsonArray rawCubes = rawBone.getAsJsonArray("cubes");
            if (rawCubes != null) {
                // The count grows by a whole bone's cubes before they are parsed, so bones with
                // 10000 and then 7000 cubes fail on the second bone at 17000.
                cubeCount += rawCubes.size();
                if (cubeCount > MAX_CUBES) throw new IllegalArgumentException("Too many Geo cubes");
                for (JsonElement cubeElement : rawCubes) {
                    JsonObject rawCube = cubeElement.getAsJsonObject();
                    float[] origin = vector(rawCube.get("origin"), 3, 0F);
                    float[] size = vector(rawCube.get("size"), 3, 0F);
                    for (float value : size) if (value < 0F || value > 4096F) throw new IllegalArgumentException("Invalid Geo cube size");
                    // The pivot defaults to NaN rather than 0, so an absent pivot stays distinct
                    // from an explicit zero pivot; components that are present must still be
                    // finite.
                    float[] cubePivot = vector(rawCube.get("pivot"), 3, Float.NaN);
                    float[] cubeRotation = vector(rawCube.get("rotation"), 3, 0F);
                    float[] uv = vector(rawCube.get("uv"), 2, 0F);
                    float inflate = finite(rawCube.has("inflate") ? rawCube.get("inflate").getAsFloat() : 0F);
                    boolean mirror = rawCube.has("mirror") && rawCube.get("mirror").getAsBoolean();
                    cubes.add(new GeoModelData.Cube(origin, size, cubePivot, cubeRotation, uv, inflate, mirror));
                }
            }
            bones.add(new GeoModelData.Bone(name, parent, pivot, rotation, List.copyOf(cubes)));
        }
        return new GeoModelData(textureWidth, textureHeight, List.copyOf(bones));
    }

    /**
     * Returns an array of the given length prefilled with fallback: [1,2] with length 3 and
     * fallback 0 gives [1,2,0]. Extra elements are ignored, and a non-array input leaves every
     * fallback in place.
     */
    private static float[] vector(JsonElement element, int length, float fallback) {
        float[] output = new float[length]; Arrays.fill(output, fallback);
        if (element == null || !element.isJsonArray()) return output;
        JsonArray array = element.getAsJsonArray();
        for (int index = 0; index < Math.min(length, array.size()); index++) output[index] = finite(array.get(index).getAsFloat());
        return output;
    }

    /**
     * As in integer, a null object or a missing key gives the fallback, and a present value of the
     * wrong JSON type throws from Gson.
     */
    private static String string(JsonObject object, String key, String fallback) {
        return object != null && object.has(key) ? object.get(key).getAsString() : fallback;
    }

    private static int integer(JsonObject object, String key, int fallback) {
        return object != null && object.has(key) ? object.get(key).getAsInt() : fallback;
    }

    private static int bounded(int value, int min, int max) {
        if (value < min || value > max) throw new IllegalArgumentException("Geo value out of range");
        return value;
    }

    /**
     * Also rejects numbers too large for a float, because Gson parses them to infinity.
     */
    private static float finite(float value) {
        if (!Float.isFinite(value)) throw new IllegalArgumentException("Geo model contains non-finite values");
        return value;
    }
}
