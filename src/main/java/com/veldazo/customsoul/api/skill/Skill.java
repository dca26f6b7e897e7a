/*
 * Contract for an executable agent skill: metadata, a JSON parameter schema, a required
 * permission, and an execute method that takes JSON arguments.
 */
package com.veldazo.customsoul.api.skill;

import com.google.gson.JsonObject;

import java.util.List;

public interface Skill {
    String id();
    String displayName();
    String description();
    JsonSchema parameters();
    default boolean requiresWorldMutation() { return false; }
    SkillPermission requiredPermission();
    default List<String> underlyingSkills() { return List.of(); }
    SkillResult execute(SkillContext context, JsonObject arguments) throws SkillException;
}
