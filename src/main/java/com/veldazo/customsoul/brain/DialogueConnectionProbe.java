/*
 * Checks the configured dialogue endpoint by asynchronously requesting its models list and looking
 * for the configured model. probe reads the active provider's endpoint from config, validates the
 * base URL with EndpointSecurity, derives the models URI, and maps status and body to a
 * ProbeResult carrying a translatable message. modelAvailable judges the body, and safeModel
 * filters the model name before it is shown. Errors thrown while building the request become an
 * already completed failed result instead of an exception.
 */
package com.veldazo.customsoul.brain;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.veldazo.customsoul.config.CustomSoulConfig;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.concurrent.CompletableFuture;

import net.minecraft.network.chat.Component;

public final class DialogueConnectionProbe {
	private DialogueConnectionProbe() {
	}

	public static CompletableFuture<ProbeResult> probe() {
		try {
			final CustomSoulConfig.Dialogue dialogue = CustomSoulConfig.get().dialogue;
			final CustomSoulConfig.Endpoint endpoint = dialogue.endpoint(dialogue.provider);
			final URI base = EndpointSecurity.requireAllowed(endpoint.baseUrl);
			String path = base.getPath() == null ? "" : base.getPath();
			// A base URL aimed at the completions endpoint is probed at its sibling path, e.g.
			// /v1/chat/completions becomes /v1/models.
			if (path.endsWith("/chat/completions")) {
				path = path.substring(0, path.length() - "/chat/completions".length());
			}
			final String modelPath = path.endsWith("/") ? path + "models" : path + "/models";
			// getPath is empty or begins with a slash, so modelPath is always absolute and resolve
			// replaces the base path instead of appending to it.
			final URI models = base.resolve(modelPath);
			final HttpRequest.Builder request = HttpRequest.newBuilder(models)
				.timeout(Duration.ofSeconds(dialogue.requestTimeoutSeconds))
				.header("Accept", "application/json").GET();
			if (endpoint.apiKey != null && !endpoint.apiKey.isBlank()) {
				request.header("Authorization", "Bearer " + endpoint.apiKey.strip());
			}
			final HttpClient client = HttpClient.newBuilder()
				.connectTimeout(Duration.ofSeconds(Math.min(15, dialogue.requestTimeoutSeconds)))
				.followRedirects(HttpClient.Redirect.NEVER).build();
			return client.sendAsync(request.build(), HttpResponse.BodyHandlers.ofString()).thenApply(response -> {
				if (response.statusCode() < 200 || response.statusCode() >= 300) {
					return new ProbeResult(false,
						Component.m_237110_("message.customsoul.probe_http_error", response.statusCode()));
				}
				if (!modelAvailable(response.body(), endpoint.model)) {
					return new ProbeResult(false,
						Component.m_237110_("message.customsoul.probe_model_missing", safeModel(endpoint.model)));
				}
				return new ProbeResult(true, Component.m_237115_("message.customsoul.probe_ok"));
			}).exceptionally(error -> new ProbeResult(false,
				Component.m_237110_("message.customsoul.probe_failed",
					DialogueRequestException.summary(error))));
		} catch (Exception ignored) {
			// Configuration that cannot produce a request, such as a URL rejected by
			// requireAllowed, ends here as probe_invalid.
			return CompletableFuture.completedFuture(new ProbeResult(false,
				Component.m_237115_("message.customsoul.probe_invalid")));
		}
	}

	private static boolean modelAvailable(String body, String expectedModel) {
		final String model = expectedModel == null ? "" : expectedModel.strip();
		// A blank configured model counts as missing even when authentication succeeded.
		if (model.isBlank() || body == null || body.isBlank()) {
			return false;
		}
		try {
			final JsonObject object = JsonParser.parseString(body).getAsJsonObject();
			if (!object.has("data") || !object.get("data").isJsonArray()) {
				return true; // 没有模型列表时，认证成功即视为连接可用。
			}
			for (final JsonElement element : object.getAsJsonArray("data")) {
				// An id that is not a primitive makes getAsString throw, which the catch below
				// treats as available.
				if (element.isJsonObject()
					&& element.getAsJsonObject().has("id")
					&& model.equals(element.getAsJsonObject().get("id").getAsString())) {
					return true;
				}
			}
			return false;
		} catch (Exception ignored) {
			return true; // 非常规列表响应不误报为模型缺失。
		}
	}

	private static String safeModel(final String model) {
		// Characters outside the allowed set become underscores and the result is cut to 128
		// characters before it is placed in the message.
		final String value = model == null ? "" : model.replaceAll("[^A-Za-z0-9_.:/-]", "_");
		return value.substring(0, Math.min(value.length(), 128));
	}

	public record ProbeResult(boolean success, Component message) {
	}
}
