package com.veldazo.customsoul.brain;

import com.google.gson.JsonObject;

import java.util.List;

/** One provider answer: reply text, requested tool calls and the assistant message to replay. */
public record DialogueResponse(String content, List<ToolCall> toolCalls, JsonObject assistantMessage) {
	public DialogueResponse {
		// The assistant message is kept as the provider sent it, so the tool_call ids that the
		// following tool messages answer stay intact.
		content = content == null ? "" : content;
		toolCalls = toolCalls == null ? List.of() : List.copyOf(toolCalls);
		assistantMessage = assistantMessage == null ? new JsonObject() : assistantMessage;
	}
}
