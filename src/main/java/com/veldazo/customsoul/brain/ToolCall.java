package com.veldazo.customsoul.brain;

import com.google.gson.JsonObject;

/** A tool call requested by a provider; invalid when its name is blank or its arguments are not a JSON object. */
public record ToolCall(String id, String name, JsonObject arguments, boolean valid) {
	public ToolCall {
		id = id == null ? "" : id;
		name = name == null ? "" : name;
		arguments = arguments == null ? new JsonObject() : arguments;
	}
}
