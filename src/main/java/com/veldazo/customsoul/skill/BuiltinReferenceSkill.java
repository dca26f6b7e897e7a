/*
 * Wraps one existing skill under a new id, name and description, and runs it with a stored set of
 * default parameters. Schema, world-mutation flag and permission all come from the wrapped skill.
 * Its only underlying skill is that skill's id, so a config switch on the wrapped skill also gates
 * this wrapper.
 */
package com.veldazo.customsoul.skill;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.veldazo.customsoul.api.skill.JsonSchema;
import com.veldazo.customsoul.api.skill.Skill;
import com.veldazo.customsoul.api.skill.SkillContext;
import com.veldazo.customsoul.api.skill.SkillException;
import com.veldazo.customsoul.api.skill.SkillPermission;
import com.veldazo.customsoul.api.skill.SkillResult;

import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * A reference to a single built-in skill with preset parameters. Parameters passed at call time
 * override the preset ones.
 */
public final class BuiltinReferenceSkill implements Skill {
  private final String id;
  private final String displayName;
  private final String description;
  private final Skill delegate;
  private final JsonObject preset;

  public BuiltinReferenceSkill(String id, String displayName, String description, Skill delegate, JsonObject preset) {
    this.id = Objects.requireNonNull(id, "id");
    // Blank or null names fall back to the id, and a blank description falls back to the wrapped
    // skill's description.
    this.displayName = displayName == null || displayName.isBlank() ? id : displayName;
    this.description = description == null || description.isBlank() ? delegate.description() : description;
    this.delegate = Objects.requireNonNull(delegate, "delegate");
    // The preset is copied so later changes to the caller's object do not alter what every run
    // starts from.
    this.preset = preset == null ? new JsonObject() : preset.deepCopy();
  }

  @Override public String id() { return id; }
  @Override public String displayName() { return displayName; }
  @Override public String description() { return description; }
  @Override public JsonSchema parameters() { return delegate.parameters(); }
  @Override public boolean requiresWorldMutation() { return delegate.requiresWorldMutation(); }
  @Override public List<String> underlyingSkills() { return List.of(delegate.id()); }
  @Override public SkillPermission requiredPermission() { return delegate.requiredPermission(); }

  @Override
  public SkillResult execute(SkillContext context, JsonObject params) throws SkillException {
    // The merge overrides only top-level keys. Preset {"radius":8,"target":"x"} with call params
    // {"radius":3} gives {"radius":3,"target":"x"}; a nested object in the params replaces the
    // preset's object whole rather than being merged into it.
    JsonObject merged = preset.deepCopy();
    if (params != null) {
      // Each call value is copied so the delegate cannot alter the caller's object through the
      // merged one.
      for (Map.Entry<String, JsonElement> entry : params.entrySet()) merged.add(entry.getKey(), entry.getValue().deepCopy());
    }
    return delegate.execute(context, merged);
  }
}
