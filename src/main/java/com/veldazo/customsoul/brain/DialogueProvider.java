/*
 * Asynchronous completion contract taking messages and tools; cancel does nothing unless an
 * implementation overrides it.
 */
package com.veldazo.customsoul.brain;

import com.google.gson.JsonArray;

import java.util.concurrent.CompletableFuture;

/** 服务端对话提供方契约。 */
public interface DialogueProvider {
	CompletableFuture<DialogueResponse> complete(JsonArray messages, JsonArray tools);

	default void cancel() {
	}
}
