/*
 * Produces a read-only report of the area around the agent. It covers ore blocks by type with a
 * count and the nearest position, counts of living entities by type, the biome at the agent and
 * the surface height of its column. execute reads the radius and runs the block scan and the
 * entity scan. It then sorts each map and trims it to 12 entries for the data object, while the
 * text summary totals the untrimmed maps.
 */
package com.veldazo.customsoul.skill.builtin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.veldazo.customsoul.api.skill.JsonSchema;
import com.veldazo.customsoul.api.skill.SkillContext;
import com.veldazo.customsoul.api.skill.SkillException;
import com.veldazo.customsoul.api.skill.SkillPermission;
import com.veldazo.customsoul.api.skill.SkillResult;
import com.veldazo.customsoul.entity.AgentEntity;
import com.veldazo.customsoul.skill.AbstractAgentSkill;

import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;

public final class LookAroundSkill extends AbstractAgentSkill {
    private static final int DEFAULT_RADIUS = 12;
    private static final int MAX_RADIUS = 20;
    private static final JsonSchema SCHEMA = createSchema();

    @Override public String id() { return "core.look_around"; }
    @Override public String displayName() { return "Survey the surroundings"; }
    @Override public String description() { return "Read-only scan of ores, entities, terrain and biome in the loaded area around the agent."; }
    @Override public JsonSchema parameters() { return SCHEMA; }
    @Override public SkillPermission requiredPermission() { return SkillPermission.OWNER; }

    @Override
    public SkillResult execute(SkillContext context, JsonObject params) throws SkillException {
        AgentEntity agent = requireEntity(context);
        int radius = readRadius(params);
        ServerLevel level = context.level();
        BlockPos origin = agent.m_20183_();
        Map<String, OreSummary> ores = scanOres(level, origin, radius);
        Map<String, Integer> entities = scanEntities(level, agent, radius);
        // A biome without a registry key falls back to the id minecraft:unknown, so the biome
        // field is never missing.
        ResourceLocation biomeId = level.m_204166_(origin).m_203543_().map(ResourceKey::m_135782_)
                .orElse(ResourceLocation.fromNamespaceAndPath("minecraft", "unknown"));
        int surfaceY = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, origin.m_123341_(), origin.m_123343_());

        JsonObject data = new JsonObject();
        data.addProperty("radius", radius);
        data.addProperty("biome", biomeId.toString());
        data.addProperty("surfaceY", surfaceY);
        JsonArray oreArray = new JsonArray();
        // Ore types are ordered by the squared distance of their closest block, and only the 12
        // closest types are kept.
        ores.entrySet().stream().sorted(Comparator.comparingDouble(e -> e.getValue().distanceSqr)).limit(12).forEach(entry -> {
            JsonObject item = new JsonObject();
            item.addProperty("block", entry.getKey());
            item.addProperty("count", entry.getValue().count);
            item.addProperty("nearest", entry.getValue().nearest.m_123344_());
            oreArray.add(item);
        });
        data.add("ores", oreArray);
        JsonObject entityObject = new JsonObject();
        // Entity types are ordered by descending count and trimmed to 12; equal counts keep
        // insertion order, because the stream sort is stable over a LinkedHashMap.
        entities.entrySet().stream().sorted(Map.Entry.<String, Integer>comparingByValue().reversed()).limit(12)
                .forEach(entry -> entityObject.addProperty(entry.getKey(), entry.getValue()));
        data.add("entities", entityObject);
        // The totals cover every type found, so the summary can report more than the trimmed data
        // shows: with 15 ore types, the 3 farthest are dropped from data but still counted here.
        String summary = "Biome " + biomeId + ", surface Y " + surfaceY + "; found "
                + ores.values().stream().mapToInt(value -> value.count).sum() + " ore blocks and "
                + entities.values().stream().mapToInt(Integer::intValue).sum() + " entities.";
        return new SkillResult(true, summary, data, "");
    }

    /**
     * Walks every loaded column within radius on x and z, and checks each y within radius of the
     * origin, clamped between two level limits. With radius 12 that is 25 x 25 columns of up to 25
     * blocks, at most 15625 block reads.
     */
    private static Map<String, OreSummary> scanOres(ServerLevel level, BlockPos origin, int radius) {
        Map<String, OreSummary> result = new LinkedHashMap<>();
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int x = origin.m_123341_() - radius; x <= origin.m_123341_() + radius; x++) {
            for (int z = origin.m_123343_() - radius; z <= origin.m_123343_() + radius; z++) {
                // Skip columns that are not loaded
                cursor.m_122178_(x, origin.m_123342_(), z);
                if (!level.m_46805_(cursor)) continue;
                for (int y = Math.max(level.m_141937_(), origin.m_123342_() - radius);
                     y <= Math.min(level.m_151558_() - 1, origin.m_123342_() + radius); y++) {
                    cursor.m_122178_(x, y, z);
                    BlockState state = level.m_8055_(cursor);
                    ResourceLocation id = BuiltInRegistries.f_256975_.m_7981_(state.m_60734_());
                    if (isOre(id)) {
                        double distanceSqr = cursor.m_123331_(origin);
                        // The first block of a type creates a summary with count 1. Later blocks
                        // add to count and replace nearest only when strictly closer, so among
                        // equally distant blocks the first one scanned is kept.
                        result.compute(id.toString(), (key, old) -> {
                            if (old == null) return new OreSummary(1, cursor.m_7949_(), distanceSqr);
                            old.count++;
                            if (distanceSqr < old.distanceSqr) {
                                old.nearest = cursor.m_7949_();
                                old.distanceSqr = distanceSqr;
                            }
                            return old;
                        });
                    }
                }
            }
        }
        return result;
    }

    /**
     * Counts entities in the agent's bounding box grown by radius that are LivingEntity and pass
     * the second test, keyed by the registry id string. For example, two zombies and a cow give
     * {"minecraft:zombie":2,"minecraft:cow":1}.
     */
    private static Map<String, Integer> scanEntities(ServerLevel level, AgentEntity agent, int radius) {
        Map<String, Integer> result = new LinkedHashMap<>();
        AABB area = agent.m_20191_().m_82400_(radius);
        for (Entity entity : level.m_6249_(agent, area, candidate ->
                candidate instanceof LivingEntity && candidate.m_6084_())) {
            String type = BuiltInRegistries.f_256780_.m_7981_(entity.m_6095_()).toString();
            result.merge(type, 1, Integer::sum);
        }
        return result;
    }

    /**
     * Matches on the string taken from the id: a suffix _ore or _ores, or ancient_debris anywhere
     * in it. For example, deepslate_iron_ore matches and raw_iron_block does not.
     */
    private static boolean isOre(ResourceLocation id) {
        String path = id.m_135815_();
        return path.endsWith("_ore") || path.endsWith("_ores") || path.contains("ancient_debris");
    }

    /**
     * A missing or non-primitive radius gives 12. Otherwise the int value is clamped to 4..20, so
     * 2 becomes 4 and 50 becomes 20. A value getAsInt cannot parse, such as "abc", is caught and
     * also gives 12.
     */
    private static int readRadius(JsonObject params) {
        if (params == null || !params.has("radius") || !params.get("radius").isJsonPrimitive()) {
            return DEFAULT_RADIUS;
        }
        try {
            return Math.max(4, Math.min(MAX_RADIUS, params.get("radius").getAsInt()));
        } catch (Exception ignored) {
            return DEFAULT_RADIUS;
        }
    }

    /**
     * Advertises radius as an integer from 4 to 20 with default 12, matching the clamp in
     * readRadius; radius is not marked required.
     */
    private static JsonSchema createSchema() {
        JsonObject root = new JsonObject();
        root.addProperty("type", "object");
        JsonObject props = new JsonObject();
        JsonObject radius = new JsonObject();
        radius.addProperty("type", "integer");
        radius.addProperty("minimum", 4);
        radius.addProperty("maximum", MAX_RADIUS);
        radius.addProperty("default", DEFAULT_RADIUS);
        props.add("radius", radius);
        root.add("properties", props);
        return new JsonSchema(root);
    }

    /**
     * Mutable accumulator for one ore type: count, nearest and distanceSqr are updated in place
     * inside the compute call.
     */
    private static final class OreSummary {
        private int count;
        private BlockPos nearest;
        private double distanceSqr;

        private OreSummary(int count, BlockPos nearest, double distanceSqr) {
            this.count = count;
            this.nearest = nearest;
            this.distanceSqr = distanceSqr;
        }
    }
}
