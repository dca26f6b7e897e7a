package com.veldazo.customsoul.build;

/**
 * A constrained building plan. Plain data: nothing is checked here, because sizes and ids arrive
 * unchecked from commands and the LLM. BuildManager.start validates them. The block is a registry
 * id such as "minecraft:oak_planks"; hollow only matters for box (open shell) and tower (walls).
 */
public record BuildBlueprint(String name, String shape, int width, int height, int depth, String block,
        boolean hollow) {
}
