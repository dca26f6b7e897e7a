package com.veldazo.customsoul.skill;

import com.veldazo.customsoul.api.skill.Skill;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * Checks the server-config switch of a skill and, transitively, the switch of every skill it is
 * composed from.
 *
 * <p>A disabled switch is terminal: it short-circuits before the dependency walk. The walk carries a
 * visited set and a depth limit, so self-references and cycles between compositions terminate.
 */
public final class SkillGate {
  /** Depth of the walk. Past it a skill is treated as runnable rather than walked further. */
  public static final int MAX_DEPTH = 4;

  private SkillGate() {}

  /**
   * Whether {@code skillId} may run under the current server config: its own switch, every switch
   * it is composed from, and on down to {@link #MAX_DEPTH}.
   *
   * @param enabled the server's own per-id switch
   * @param lookup  resolves ids to skills, whose underlying skills are then checked
   */
  public static boolean allowed(String skillId, Predicate<String> enabled, Function<String, Skill> lookup) {
    // Each top-level check gets a fresh visited set.
    return allowed(skillId, enabled, lookup, new HashSet<>(), 0);
  }

  private static boolean allowed(
      String skillId, Predicate<String> enabled, Function<String, Skill> lookup, Set<String> visited, int depth) {
    // A null or blank id has no switch and never blocks.
    if (skillId == null || skillId.isBlank()) return true;
    // The switch is checked before the depth and visited tests, so even a skill at MAX_DEPTH is
    // checked; only its dependencies are not walked.
    if (!enabled.test(skillId)) return false;
    // A repeat visit passes because the first visit already walked that id. Any false from it has
    // already ended the whole check.
    if (depth >= MAX_DEPTH || !visited.add(skillId)) return true;
    Skill skill = lookup.apply(skillId);
    // Ids the lookup cannot resolve are checked only by their switch.
    if (skill == null) return true;
    List<String> underlying = skill.underlyingSkills();
    if (underlying == null) return true;
    for (String dependency : underlying) {
      // Direct self-references are skipped. Longer cycles end through the visited set.
      if (dependency == null || dependency.isBlank() || dependency.equals(skillId)) continue;
      if (!allowed(dependency.strip(), enabled, lookup, visited, depth + 1)) return false;
    }
    return true;
  }
}
