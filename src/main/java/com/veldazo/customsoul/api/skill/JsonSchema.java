package com.veldazo.customsoul.api.skill;

import com.google.gson.JsonObject;

/**
 * The JSON-Schema object that describes a skill's parameters. Skills share one instance, so the
 * schema is copied on the way in and on the way out and no caller can change it.
 */
public final class JsonSchema {
    private final JsonObject schema;

    /**
     * Null becomes the empty object schema.
     */
    public JsonSchema(JsonObject schema) {
        this.schema = schema == null ? emptySchema() : schema.deepCopy();
    }

    /**
     * The schema of a skill that takes no arguments: {"type":"object","properties":{}}.
     */
    public static JsonSchema emptyObject() {
        return new JsonSchema(emptySchema());
    }

    /**
     * Returns a fresh copy, so the request that embeds it may edit it freely.
     */
    public JsonObject toJson() {
        return schema.deepCopy();
    }

    private static JsonObject emptySchema() {
        JsonObject root = new JsonObject();
        root.addProperty("type", "object");
        root.add("properties", new JsonObject());
        return root;
    }
}
