/*
 * Surveys the area around the agent without writing to the level. It samples surface heights on a
 * grid and counts the block just under each surface when NOTABLE lists it. It also reads the biome
 * at the agent's position and counts living monsters by type within the radius. execute does all
 * of this in one call and returns the totals as JSON plus a one-line message.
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
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

public final class ScoutSkill extends AbstractAgentSkill {
    /**
     * Radius is clamped to 4..64 and falls back to 32 when absent or unreadable.
     */
    private static final int DEFAULT_RADIUS = 32;
    private static final int MAX_RADIUS = 64;
    /**
     * Spacing between sampled columns; with radius 32 the grid has 17 by 17 columns, 289 in all.
     */
    private static final int SAMPLE_STEP = 4;
    /**
     * Cap on sampled columns: at radius 64 the grid has 33 by 33, 1089 columns, so sampling stops
     * after 900. Columns skipped by the m_46805_ check do not count toward it.
     */
    private static final int MAX_SAMPLES = 900;

    /**
     * Maps a block to the label under which it is counted; blocks not listed here are ignored.
     */
    private static final Map<Block, String> NOTABLE = new LinkedHashMap<>();
    static {
        NOTABLE.put(Blocks.f_49990_, "water");
        NOTABLE.put(Blocks.f_49991_, "lava");
        NOTABLE.put(Blocks.f_50129_, "clay");
        NOTABLE.put(Blocks.f_49994_, "gravel");
        NOTABLE.put(Blocks.f_49992_, "sand");
        NOTABLE.put(Blocks.f_50127_, "snow");
        NOTABLE.put(Blocks.f_50126_, "ice");
        NOTABLE.put(Blocks.f_50079_, "mossy_cobblestone");
        NOTABLE.put(Blocks.f_50080_, "obsidian");
        NOTABLE.put(Blocks.f_50085_, "spawner");
    }

    @Override
    public String id() {
        return "core.scout";
    }

    @Override
    public String displayName() {
        return "Scout the wider area";
    }

    @Override
    public String description() {
        return "Use when the owner wants to know what is around over a large distance: terrain, water, lava, caves and nearby threats. Read-only, changes nothing.";
    }

    @Override
    public JsonSchema parameters() {
        JsonObject properties = new JsonObject();
        JsonObject radius = new JsonObject();
        radius.addProperty("type", "integer");
        radius.addProperty("description", "Radius in blocks, default 32, maximum 64");
        properties.add("radius", radius);

        JsonObject schema = new JsonObject();
        schema.addProperty("type", "object");
        schema.add("properties", properties);
        return new JsonSchema(schema);
    }

    @Override
    public SkillPermission requiredPermission() {
        return SkillPermission.OWNER;
    }

    @Override
    public SkillResult execute(SkillContext context, JsonObject params) throws SkillException {
        AgentEntity agent = requireEntity(context);
        int radius = DEFAULT_RADIUS;
        if (params != null && params.has("radius")) {
            try {
                radius = Math.max(4, Math.min(MAX_RADIUS, params.get("radius").getAsInt()));
            } catch (Exception ignored) {
                radius = DEFAULT_RADIUS;
            }
        }
        BlockPos centre = agent.m_20183_();

        // Keeps labels in first-seen order, and the stable sort below keeps that order among
        // labels with equal counts.
        Map<String, Integer> notable = new LinkedHashMap<>();
        // Start at the extreme int values so the first sample sets both; if no column is sampled
        // the reported heights fall back to the agent's own y.
        int highest = Integer.MIN_VALUE;
        int lowest = Integer.MAX_VALUE;
        int samples = 0;
        for (int dx = -radius; dx <= radius; dx += SAMPLE_STEP) {
            for (int dz = -radius; dz <= radius; dz += SAMPLE_STEP) {
                // Only the inner loop breaks here; after the cap each later outer step breaks at
                // its first inner step, so no further column is sampled.
                if (samples >= MAX_SAMPLES) {
                    break;
                }
                BlockPos column = centre.m_7918_(dx, 0, dz);
                if (!context.level().m_46805_(column)) {
                    continue;
                }
                samples++;
                // Surface height comes from the MOTION_BLOCKING_NO_LEAVES heightmap, and the block
                // one below that height is the one looked up in NOTABLE.
                int surface = context.level().m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                        column.m_123341_(), column.m_123343_());
                highest = Math.max(highest, surface);
                lowest = Math.min(lowest, surface);
                BlockState state = context.level().m_8055_(new BlockPos(column.m_123341_(), surface - 1, column.m_123343_()));
                String label = NOTABLE.get(state.m_60734_());
                if (label != null) {
                    notable.merge(label, 1, Integer::sum);
                }
            }
        }

        // Falls back to minecraft:unknown when m_203543_ yields no key.
        ResourceLocation biome = context.level().m_204166_(centre).m_203543_()
                .map(key -> key.m_135782_())
                .orElse(ResourceLocation.fromNamespaceAndPath("minecraft", "unknown"));

        Map<String, Integer> threats = new LinkedHashMap<>();
        // Monsters are counted under the path part of their type id, so types from two namespaces
        // with the same path share one count.
        for (Monster monster : context.level().m_6443_(Monster.class, agent.m_20191_().m_82400_(radius), LivingEntity::m_6084_)) {
            threats.merge(BuiltInRegistries.f_256780_.m_7981_(monster.m_6095_()).m_135815_(), 1, Integer::sum);
        }

        JsonObject data = new JsonObject();
        data.addProperty("radius", radius);
        data.addProperty("biome", biome.toString());
        data.addProperty("highestY", highest == Integer.MIN_VALUE ? centre.m_123342_() : highest);
        data.addProperty("lowestY", lowest == Integer.MAX_VALUE ? centre.m_123342_() : lowest);
        data.addProperty("relief", Math.max(0, highest - lowest));
        JsonObject notableJson = new JsonObject();
        // Keeps the 10 labels with the highest counts, largest first.
        notable.entrySet().stream()
                .sorted(Map.Entry.<String, Integer>comparingByValue(Comparator.reverseOrder()))
                .limit(10)
                .forEach(entry -> notableJson.addProperty(entry.getKey(), entry.getValue()));
        data.add("notable", notableJson);

        JsonObject threatJson = new JsonObject();
        // Keeps the 8 monster types with the highest counts; threatCount below still sums every
        // type, not only those 8.
        threats.entrySet().stream()
                .sorted(Map.Entry.<String, Integer>comparingByValue(Comparator.reverseOrder()))
                .limit(8)
                .forEach(entry -> threatJson.addProperty(entry.getKey(), entry.getValue()));
        data.add("threats", threatJson);
        data.addProperty("threatCount", threats.values().stream().mapToInt(Integer::intValue).sum());

        data.add("ores", new JsonArray());

        String message = "Scouted a " + radius + " block radius: biome " + biome.m_135815_()
                + ", relief " + (highest - lowest) + " blocks, "
                + threats.values().stream().mapToInt(Integer::intValue).sum() + " hostile mobs.";
        return new SkillResult(true, message, data, "");
    }

    /**
     * Returns the path part of an entity type's registry id, the same label form used for the
     * threat counts.
     */
    static String entityLabel(Entity entity) {
        return BuiltInRegistries.f_256780_.m_7981_(entity.m_6095_()).m_135815_();
    }
}
