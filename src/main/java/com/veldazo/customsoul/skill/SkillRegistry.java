/*
 * Keeps every skill the mod can run in one process-wide instance, and provides the single path
 * through which a named skill is checked and executed. Java-registered skills and declarative
 * skills sit in separate maps. Registration keeps ids valid, disjoint across both maps, and unique
 * once dots become underscores, so a tool name matches at most one skill. Execution looks a skill
 * up, then applies the config gate, the logical-server check, the permission check and the
 * per-agent checks in that order. It lets pre-invoke listeners cancel the call or change its
 * parameters, runs the skill, posts a post-invoke event, and fires a trigger on success. Most
 * members lock on the instance; execute does not, though the lookups it calls do.
 */
package com.veldazo.customsoul.skill;

import com.google.gson.JsonObject;
import com.veldazo.customsoul.CustomSoulMod;
import com.veldazo.customsoul.agent.EntityAgentHandle;
import com.veldazo.customsoul.api.event.AgentSkillPostInvokeEvent;
import com.veldazo.customsoul.api.event.AgentSkillPreInvokeEvent;
import com.veldazo.customsoul.api.skill.Skill;
import com.veldazo.customsoul.api.skill.SkillApi;
import com.veldazo.customsoul.api.skill.SkillContext;
import com.veldazo.customsoul.api.skill.SkillException;
import com.veldazo.customsoul.api.skill.SkillPermission;
import com.veldazo.customsoul.api.skill.SkillResult;
import com.veldazo.customsoul.config.CustomSoulConfig;
import com.veldazo.customsoul.entity.AgentEntity;
import com.veldazo.customsoul.gameplay.affection.AffectionLevel;
import com.veldazo.customsoul.registry.ModTriggers;
import com.veldazo.customsoul.skill.builtin.AttackSkill;
import com.veldazo.customsoul.skill.builtin.BuildConstructSkill;
import com.veldazo.customsoul.skill.builtin.CollectSkill;
import com.veldazo.customsoul.skill.builtin.ComeSkill;
import com.veldazo.customsoul.skill.builtin.DanceSkill;
import com.veldazo.customsoul.skill.builtin.FollowSkill;
import com.veldazo.customsoul.skill.builtin.GotoDimensionSkill;
import com.veldazo.customsoul.skill.builtin.GotoSkill;
import com.veldazo.customsoul.skill.builtin.GuardSkill;
import com.veldazo.customsoul.skill.builtin.HarvestSkill;
import com.veldazo.customsoul.skill.builtin.LightSkill;
import com.veldazo.customsoul.skill.builtin.LookAroundSkill;
import com.veldazo.customsoul.skill.builtin.MineSkill;
import com.veldazo.customsoul.skill.builtin.ScoutSkill;
import com.veldazo.customsoul.skill.builtin.SearchSkill;
import com.veldazo.customsoul.skill.builtin.TendSkill;
import com.veldazo.customsoul.skill.builtin.WaitSkill;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.MinecraftForge;

public final class SkillRegistry implements SkillApi {
  /**
   * Ids start with a lowercase letter followed by 1 to 127 of [a-z0-9_.-], so the length is 2 to
   * 128: "core.goto" passes, while "a" and "Core.goto" do not.
   */
  private static final Pattern VALID_ID = Pattern.compile("[a-z][a-z0-9_.-]{1,127}");
  private static final SkillRegistry INSTANCE = new SkillRegistry();
  /**
   * Insertion-ordered, so all() lists Java skills in registration order.
   */
  private final Map<String, Skill> skills = new LinkedHashMap<>();
  /**
   * Replaced as a whole by replaceDeclarative; never merged.
   */
  private final Map<String, Skill> declarativeSkills = new LinkedHashMap<>();
  private boolean builtInsRegistered;

  private SkillRegistry() {}

  public static SkillRegistry getInstance() {
    return INSTANCE;
  }

  /**
   * The flag is set only after all seventeen registrations succeed, so repeated calls after that
   * do nothing.
   */
  public synchronized void registerBuiltIns() {
    if (builtInsRegistered) return;
    register(new FollowSkill());
    register(new WaitSkill());
    register(new ComeSkill());
    register(new GotoSkill());
    register(new GotoDimensionSkill());
    register(new LookAroundSkill());
    register(new SearchSkill());
    register(new BuildConstructSkill());
    register(new DanceSkill());
    register(new CollectSkill());
    register(new HarvestSkill());
    register(new MineSkill());
    register(new ScoutSkill());
    register(new AttackSkill());
    register(new GuardSkill());
    register(new LightSkill());
    register(new TendSkill());
    builtInsRegistered = true;
  }

  public synchronized void registerBatch(Collection<Skill> batch) {
    // Every skill in the batch is validated before any is stored, so a bad entry leaves the
    // registry unchanged.
    List<Skill> values = List.copyOf(batch);
    Set<String> ids = new HashSet<>();
    // This set grows as the batch is checked, which also catches clashes inside the batch: "a.b"
    // and "a_b" both give tool name "a_b", so the second one is rejected.
    Set<String> toolNames = existingToolNames();
    for (Skill skill : values) {
      Objects.requireNonNull(skill, "skill");
      String id = safeSkillId(skill);
      if (skills.containsKey(id)
          || declarativeSkills.containsKey(id)
          || !ids.add(id)
          || !toolNames.add(toolName(id)))
        throw new IllegalArgumentException("Invalid, duplicate, or ambiguous skill id: " + id);
    }
    values.forEach(skill -> skills.put(skill.id(), skill));
  }

  @Override
  public synchronized void register(Skill skill) {
    Objects.requireNonNull(skill, "skill");
    String id = safeSkillId(skill);
    if (skills.containsKey(id)
        || declarativeSkills.containsKey(id)
        || existingToolNames().contains(toolName(id))) {
      CustomSoulMod.LOGGER.error("Duplicate or ambiguous skill registration rejected: {}", id);
      throw new IllegalArgumentException("Duplicate or ambiguous skill id: " + id);
    }
    skills.put(id, skill);
    CustomSoulMod.LOGGER.info("Registered skill {}", id);
  }

  @Override
  public synchronized boolean isEnabled(String skillId) {
    return skills.containsKey(skillId) || declarativeSkills.containsKey(skillId);
  }

  public synchronized Optional<Skill> find(String skillId) {
    Skill javaSkill = skills.get(skillId);
    // A Java skill is preferred when both maps hold the id, though replaceDeclarative rejects
    // declarative ids that are already Java ids.
    return Optional.ofNullable(javaSkill != null ? javaSkill : declarativeSkills.get(skillId));
  }

  public synchronized Optional<Skill> findJavaSkill(String skillId) {
    return Optional.ofNullable(skills.get(skillId));
  }

  /** Finds a registered skill by its tool name. */
  public synchronized Optional<Skill> findByToolName(String name) {
    if (name == null || name.isBlank()) return Optional.empty();
    // A linear scan of Java skills, then declarative ones. The registration rules keep tool names
    // unique, so the first match is the only match.
    return all().stream().filter(skill -> toolName(skill.id()).equals(name)).findFirst();
  }

  /** Maps a skill id to its tool name by replacing dots with underscores. */
  public static String toolName(String skillId) {
    return skillId == null ? "" : skillId.replace('.', '_');
  }

  /**
   * Each replacement's key must equal its skill's id and must not collide with a Java id or tool
   * name. The old declarative set is ignored in the checks because it is about to be discarded.
   * Any failure throws before clear, so the previous declarative skills stay in place.
   */
  public synchronized void replaceDeclarative(Map<String, Skill> replacements) {
    Set<String> toolNames =
        skills.keySet().stream().map(SkillRegistry::toolName).collect(Collectors.toSet());
    for (Map.Entry<String, Skill> entry : replacements.entrySet()) {
      String id = entry.getKey();
      Skill skill = Objects.requireNonNull(entry.getValue(), "skill");
      if (!id.equals(safeSkillId(skill))
          || skills.containsKey(id)
          || !toolNames.add(toolName(id)))
        throw new IllegalArgumentException("Invalid, conflicting, or ambiguous declarative skill id: " + id);
    }
    declarativeSkills.clear();
    declarativeSkills.putAll(replacements);
  }

  @Override
  public SkillResult execute(String skillId, SkillContext context, JsonObject params) {
    Skill skill = find(skillId).orElse(null);
    if (skill == null) return SkillResult.failure("UNKNOWN_SKILL", "Unknown skill: " + skillId);
    if (!isAllowedByConfig(skillId))
      return SkillResult.failure(
          "SKILL_DISABLED", "This skill, or a skill it depends on, is disabled in the config");
    // Rejects a missing context or level, and a level whose f_46443_ flag is set.
    if (context == null || context.level() == null || context.level().f_46443_)
      return SkillResult.failure("SERVER_REQUIRED", "Skills can only run on the logical server");
    SkillResult permissionFailure = checkPermission(skill, context);
    if (permissionFailure != null) return permissionFailure;
    // Per-agent switches and affection requirements apply only to entity-backed handles; any other
    // handle skips them.
    if (context.agent() instanceof EntityAgentHandle handle) {
      AgentEntity agent = handle.entity();
      if (!agent.isSkillEnabled(skillId))
        return SkillResult.failure("SKILL_DISABLED", "This agent has not enabled the skill");
      AffectionLevel required = AffectionLevel.requirementFor(skillId);
      AffectionLevel current = agent.getAffectionLevel();
      if (!current.atLeast(required)) {
        JsonObject data = new JsonObject();
        data.addProperty("requiredLevel", required.id());
        data.addProperty("currentLevel", current.id());
        return new SkillResult(
            false,
            "This skill needs a closer bond: " + required.id() + " (currently " + current.id() + ")",
            data,
            "AFFECTION_TOO_LOW");
      }
    }
    // Listeners and the skill work on a copy, so they cannot change the caller's params object.
    JsonObject safeParams = params == null ? new JsonObject() : params.deepCopy();
    AgentSkillPreInvokeEvent preEvent = new AgentSkillPreInvokeEvent(skill, context, safeParams);
    // Forge's post returns true when a listener cancelled the event.
    if (MinecraftForge.EVENT_BUS.post(preEvent))
      return SkillResult.failure("CANCELLED", "Skill execution was cancelled by another mod");

    SkillResult result;
    try {
      // The params come from the event, so a listener may swap them. A null result raises
      // NullPointerException, which the Throwable handler turns into SKILL_EXCEPTION.
      result =
          Objects.requireNonNull(skill.execute(context, preEvent.getParameters()), "Skill returned null");
    } catch (SkillException exception) {
      result = SkillResult.failure(exception.errorCode(), exception.getMessage());
    } catch (Throwable throwable) {
      CustomSoulMod.LOGGER.error("Skill {} failed", skillId, throwable);
      result = SkillResult.failure("SKILL_EXCEPTION", "Skill execution threw an exception");
    }
    MinecraftForge.EVENT_BUS.post(new AgentSkillPostInvokeEvent(skill, context, result));
    if (result.success() && context.owner() instanceof ServerPlayer player)
      ModTriggers.fire(player, "used_" + toolName(skillId));
    return result;
  }

  /**
   * Returns null when the caller may proceed. NONE needs no player. OP fails when m_20310_(2) is
   * false. OWNER compares the agent's owner with the player's m_20148_(). Any other value passes
   * once the owner is a ServerPlayer.
   */
  private SkillResult checkPermission(Skill skill, SkillContext context) {
    if (skill.requiredPermission() == SkillPermission.NONE) return null;
    if (!(context.owner() instanceof ServerPlayer player))
      return SkillResult.failure("PLAYER_REQUIRED", "Skills require an online server player");
    if (skill.requiredPermission() == SkillPermission.OP && !player.m_20310_(2))
      return SkillResult.failure("OP_REQUIRED", "This skill requires operator permission");
    if (skill.requiredPermission() == SkillPermission.OWNER && !context.agent().owner().equals(player.m_20148_()))
      return SkillResult.failure("NOT_OWNER", "You do not own this agent");
    return null;
  }

  /**
   * Only these three ids map to config switches, read on every call; every other id counts as
   * enabled.
   */
  public boolean isGloballyEnabled(String skillId) {
    return switch (skillId) {
      case "core.goto" -> CustomSoulConfig.get().skill.gotoEnabled;
      case "core.goto_dimension" -> CustomSoulConfig.get().skill.crossDimensionEnabled;
      case "build.construct" -> CustomSoulConfig.get().skill.build.enabled;
      default -> true;
    };
  }

  /** A skill disabled on its own is excluded outright; a plan that composes a disabled step is excluded too. */
  public boolean isAllowedByConfig(String skillId) {
    // The lookup is find, so reference and composed skills have their underlying skills walked
    // through SkillGate and are blocked when any of them is switched off.
    return SkillGate.allowed(skillId, this::isGloballyEnabled, id -> find(id).orElse(null));
  }

  private static String safeSkillId(Skill skill) {
    String id;
    try {
      id = skill.id();
    } catch (Throwable throwable) {
      // Any failure in a skill's own id() is rethrown as the same exception type the registration
      // checks use.
      throw new IllegalArgumentException("Skill id could not be read", throwable);
    }
    if (id == null || !VALID_ID.matcher(id).matches())
      throw new IllegalArgumentException("Invalid skill id: " + id);
    return id;
  }

  /**
   * Returns a new set each time, so callers may add to it without touching the registry.
   */
  private Set<String> existingToolNames() {
    Set<String> names = new HashSet<>();
    skills.keySet().forEach(id -> names.add(toolName(id)));
    declarativeSkills.keySet().forEach(id -> names.add(toolName(id)));
    return names;
  }

  @Override
  public synchronized Collection<Skill> all() {
    List<Skill> all = new ArrayList<>(skills.values());
    all.addAll(declarativeSkills.values());
    return Collections.unmodifiableList(all);
  }

  public synchronized int size() {
    // The two maps never share an id, so the sum counts each skill once.
    return skills.size() + declarativeSkills.size();
  }
}
