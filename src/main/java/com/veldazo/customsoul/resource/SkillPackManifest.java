/*
 * Gson-bound shape of a skill pack manifest: a pack id, version and a list of skills, each either
 * a single call to one built-in skill or an ordered composition of steps.
 */
package com.veldazo.customsoul.resource;

import com.google.gson.JsonObject;

import java.util.List;

public final class SkillPackManifest {
    public int schemaVersion;
    public String packId;
    public String name;
    public String version;
    /**
     * Field initializers give an empty list or object when the JSON omits the field.
     */
    public List<SkillDefinition> skills = List.of();

    public static final class SkillDefinition {
        public String id;
        public String name;
        public String description;     // 技能说明
        public String type;            // 技能类型，例如 builtin_ref
        public String builtinRef;      // 单步技能：被调用的内置技能 id
        public JsonObject paramsPreset = new JsonObject();
        public List<Step> steps = List.of();   // 序列编排的各步；非空即视为编排
        public Boolean stopOnFailure;

        public boolean isComposition() { return steps != null && !steps.isEmpty(); }
        /**
         * A missing stopOnFailure counts as true.
         */
        public boolean stopsOnFailure() { return stopOnFailure == null || stopOnFailure; }
        /** 静态引用枚举：单步技能给出被调技能；编排给出每一步的技能。 */
        public List<String> referencedBuiltins() {
            // A single-step skill yields its builtinRef, or nothing when blank; a composition
            // yields each step's ref in order, dropping null steps and blank refs.
            if (!isComposition()) return builtinRef == null || builtinRef.isBlank() ? List.of() : List.of(builtinRef);
            return steps.stream().map(s -> s == null ? "" : s.builtinRef).filter(r -> r != null && !r.isBlank()).toList();
        }
    }

    /** 编排中的一步：单个内置技能调用。 */
    public static final class Step {
        public String builtinRef;      // 被编排的内置技能
        public JsonObject params = new JsonObject();
        public String label;           // 可选的步骤标签
    }
}
