/*
 * Immutable outcome of a skill run, holding a message, a JSON payload and an error code.
 */
package com.veldazo.customsoul.api.skill;

import com.google.gson.JsonObject;

public record SkillResult(boolean success, String message, JsonObject data, String errorCode) {
    /**
     * Nulls become empty values and data is deep-copied, so later edits to the caller's JsonObject
     * do not change the result.
     */
    public SkillResult { message = message == null ? "" : message; data = data == null ? new JsonObject() : data.deepCopy(); errorCode = errorCode == null ? "" : errorCode; }
    public static SkillResult success(String message) { return new SkillResult(true, message, new JsonObject(), ""); }
    public static SkillResult failure(String code, String message) { return new SkillResult(false, message, new JsonObject(), code); }
}
