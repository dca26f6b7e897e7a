/*
 * Skill operations: register skills, check whether one is enabled, run one by id with JSON
 * arguments, and list all.
 */
package com.veldazo.customsoul.api.skill;

import com.google.gson.JsonObject;

import java.util.Collection;

public interface SkillApi {
    void register(Skill skill);
    boolean isEnabled(String skillId);
    SkillResult execute(String skillId, SkillContext context, JsonObject arguments);
    Collection<Skill> all();
}
