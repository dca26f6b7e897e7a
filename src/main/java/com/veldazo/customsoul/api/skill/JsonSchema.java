package com.veldazo.customsoul.api.skill;

import com.google.gson.JsonObject;

/** The JSON-Schema object that describes a skill's parameters. */
public final class JsonSchema {
    private final JsonObject schema;

    public JsonSchema(JsonObject schema) {
        this.schema = schema;
    }

    /**
     * The schema of a skill that takes no arguments: {"type":"object","properties":{}}.
     */
    public static JsonSchema emptyObject() {
        return new JsonSchema(emptySchema());
    }

    public JsonObject toJson() {
        return schema;
    }

    private static JsonObject emptySchema() {
        JsonObject root = new JsonObject();
        root.addProperty("type", "object");
        root.add("properties", new JsonObject());
        return root;
    }
}
