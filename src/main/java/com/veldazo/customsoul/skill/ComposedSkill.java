/*
 * Runs a fixed list of other skills one after another as a single skill, built from a pack
 * manifest's steps. The constructor resolves each step's reference through the given resolver
 * once. From the steps it keeps it precomputes the underlying ids, whether any step mutates the
 * world, and a combined permission, so these never change after construction. Execution ignores
 * call parameters, runs each step on a fresh copy of its stored params, and records every step's
 * outcome. A failing step either stops the run or is logged and skipped, depending on
 * stopOnFailure. The result reports how many steps succeeded and the first failure.
 */
package com.veldazo.customsoul.skill;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.veldazo.customsoul.api.skill.JsonSchema;
import com.veldazo.customsoul.api.skill.Skill;
import com.veldazo.customsoul.api.skill.SkillContext;
import com.veldazo.customsoul.api.skill.SkillException;
import com.veldazo.customsoul.api.skill.SkillPermission;
import com.veldazo.customsoul.api.skill.SkillResult;
import com.veldazo.customsoul.resource.SkillPackManifest;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

/**
 * A package composition of step plans over existing executable skills.
 *
 * <p>The steps are resolved once at construction into concrete {@link Skill} references; steps
 * whose reference cannot be resolved are skipped. Execution walks the list sequentially.
 */
public final class ComposedSkill implements Skill {
  /** Maximum number of steps in a composition. */
  public static final int MAX_STEPS = 12;

  /**
   * One runnable step: its display label, the resolved skill, and the params stored for it.
   */
  private record Resolved(String label, Skill skill, JsonObject params) {}

  private final String id;
  private final String displayName;
  private final String description;
  private final List<Resolved> steps;
  private final boolean stopOnFailure;
  /**
   * True when at least one resolved step reports that it mutates the world.
   */
  private final boolean mutatesWorld;
  /**
   * Combined permission of all resolved steps, fixed at construction.
   */
  private final SkillPermission permission;
  private final List<String> underlying;

  @Override public List<String> underlyingSkills() { return underlying; }

  public ComposedSkill(
      String id,
      String displayName,
      String description,
      List<SkillPackManifest.Step> steps,
      boolean stopOnFailure,
      Function<String, Skill> resolver) {
    this.id = id;
    this.displayName = displayName == null || displayName.isBlank() ? id : displayName;
    this.description = description == null ? "" : description;
    this.stopOnFailure = stopOnFailure;
    List<Resolved> resolved = new ArrayList<>();
    List<String> underlyingIds = new ArrayList<>();
    boolean mutates = false;
    // The permission starts at OWNER and is folded with each kept step's permission through
    // strictest, so the composition asks for whatever strictest yields across all of them.
    SkillPermission strictest = SkillPermission.OWNER;
    // The index counts every manifest entry, skipped ones included, so default labels keep
    // manifest positions: if entry 2 is skipped, an unlabeled entry 3 with ref core.goto is still
    // labelled "core.goto (#3)".
    int index = 0;
    for (SkillPackManifest.Step step : steps) {
      index++;
      if (step == null) continue;
      if (step.builtinRef == null || step.builtinRef.isBlank()) continue;
      Skill target = resolver.apply(step.builtinRef);
      // Entries that are null, blank, or that the resolver cannot find are dropped silently rather
      // than failing the whole composition.
      if (target == null) continue;
      String label = step.label == null || step.label.isBlank()
          ? step.builtinRef + " (#" + index + ")" : step.label;
      resolved.add(new Resolved(label, target,
          step.params == null ? new JsonObject() : step.params.deepCopy()));
      // The stripped ref is recorded here for SkillGate, while the resolver was given the ref as
      // written.
      underlyingIds.add(step.builtinRef.strip());
      mutates |= target.requiresWorldMutation();
      strictest = strictest.strictest(target.requiredPermission());
    }
    this.steps = List.copyOf(resolved);
    this.underlying = List.copyOf(underlyingIds);
    this.mutatesWorld = mutates;
    this.permission = strictest;
  }

  @Override public String id() { return id; }
  @Override public String displayName() { return displayName; }
  @Override public String description() { return description; }
  /**
   * No parameters are declared, because execute never reads the params it is given; each step runs
   * only on its own stored params.
   */
  @Override public JsonSchema parameters() { return JsonSchema.emptyObject(); }
  @Override public boolean requiresWorldMutation() { return mutatesWorld; }
  @Override public SkillPermission requiredPermission() { return permission; }

  @Override
  public SkillResult execute(SkillContext context, JsonObject params) throws SkillException {
    if (steps.isEmpty()) {
      return SkillResult.failure("EMPTY_COMPOSITION", "This skill has no runnable steps");
    }
    JsonArray results = new JsonArray();
    int completed = 0;
    String firstFailure = "";
    String firstFailureCode = "";
    for (Resolved step : steps) {
      JsonObject entry = new JsonObject();
      entry.addProperty("step", step.label());
      SkillResult result;
      try {
        // Each run gets a fresh copy so a step that edits its params cannot change what later runs
        // of this composition pass to it.
        result = step.skill().execute(context, step.params().deepCopy());
      } catch (SkillException expected) {
        result = SkillResult.failure(expected.errorCode(), expected.getMessage());
      } catch (RuntimeException unexpected) {
        result = SkillResult.failure("STEP_FAILED", unexpected.getClass().getSimpleName());
      }
      entry.addProperty("success", result.success());
      entry.addProperty("message", result.message());
      entry.add("data", result.data());
      results.add(entry);
      if (result.success()) {
        completed++;
      } else {
        // Only the first failure's label, message and code are kept, even when stopOnFailure is
        // false and several steps fail.
        if (firstFailure.isEmpty()) {
          firstFailure = step.label() + ": " + result.message();
          firstFailureCode = result.errorCode();
        }
        if (stopOnFailure) break;
      }
    }
    JsonObject data = new JsonObject();
    data.add("steps", results);
    data.addProperty("completed", completed);
    data.addProperty("total", steps.size());
    // total is the full step count even after an early stop. For example, with 3 steps where step
    // 2 fails and stopOnFailure is true, completed is 1, total is 3, and the summary names step
    // 2's label and message.
    boolean allOk = completed == steps.size();
    String summary = allOk
        ? "完成 " + completed + " 个步骤"
        : "完成 " + completed + "/" + steps.size() + " 个步骤，失败于 " + firstFailure;
    return allOk
        ? new SkillResult(true, summary, data, "")
        : new SkillResult(false, summary, data,
            firstFailureCode.isBlank() ? "COMPOSITION_FAILED" : firstFailureCode);
  }
}
