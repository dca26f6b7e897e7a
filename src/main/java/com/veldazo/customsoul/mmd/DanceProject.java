/*
 * Holds one dance's settings, its actions (each a motion file for matching actors, with a delay
 * and repeat count) and its morph expressions. fromJson reads a descriptor leniently, filling
 * defaults and clamping values, and toJson writes the same keys back. legacy() gives the defaults
 * used when a motion file has no descriptor.
 */
package com.veldazo.customsoul.mmd;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public record DanceProject(String id, String name, boolean loop, float speed, int audioOffsetTicks, String audioFile, boolean cameraEnabled, float cameraDistance, float cameraHeight, List<Action> actions, List<Expression> expressions) {
	public static final float MIN_SPEED = 0.25F;
	public static final float MAX_SPEED = 3.0F;
	public static final float DEFAULT_SPEED = 1.0F;

	public record Action(String motion, String actor, int delayTicks, int repeat) {
		/**
		 * An empty, blank or "*" actor matches everyone. Otherwise the actor must be a
		 * case-insensitive substring of the avatar id: actor "Steve" matches "steve_2", and a null
		 * id matches nothing.
		 */
		public boolean matches(String avatarId) {
			if (actor == null || actor.isBlank() || actor.equals("*")) return true;
			if (avatarId == null) return false;
			return avatarId.toLowerCase(Locale.ROOT).contains(actor.toLowerCase(Locale.ROOT));
		}
	}

	public record Expression(String morph, float weight) {}

	/**
	 * Matches fromJson's fallbacks: looping, speed 1.0, no audio, and the camera off at distance 4
	 * and height 1.6. Its one action plays the given file once for all actors.
	 */
	public static DanceProject legacy(String id, String motionFile) {
		return new DanceProject(id, id, true, DEFAULT_SPEED, 0, "", false, 4.0F, 1.6F, List.of(new Action(motionFile, "*", 0, 1)), List.of());
	}

	/**
	 * Returns each non-blank motion name once, in first-seen order, so two actions sharing a file
	 * give one entry.
	 */
	public List<String> motionFiles() {
		List<String> files = new ArrayList<>(actions.size());
		for (Action action : actions) if (action.motion() != null && !action.motion().isBlank() && !files.contains(action.motion())) files.add(action.motion());
		return files;
	}

	public JsonObject toJson() {
		JsonObject value = new JsonObject();
		value.addProperty("name", name);
		value.addProperty("loop", loop);
		value.addProperty("speed", speed);
		value.addProperty("audioOffsetTicks", audioOffsetTicks);
		value.addProperty("audio", audioFile);
		value.addProperty("cameraEnabled", cameraEnabled);
		value.addProperty("cameraDistance", cameraDistance);
		value.addProperty("cameraHeight", cameraHeight);
		JsonArray actionValues = new JsonArray();
		for (Action action : actions) {
			JsonObject entry = new JsonObject();
			entry.addProperty("motion", action.motion());
			entry.addProperty("actor", action.actor());
			entry.addProperty("delayTicks", action.delayTicks());
			entry.addProperty("repeat", action.repeat());
			actionValues.add(entry);
		}
		value.add("actions", actionValues);
		JsonArray expressionValues = new JsonArray();
		for (Expression expression : expressions) {
			JsonObject entry = new JsonObject();
			entry.addProperty("morph", expression.morph());
			entry.addProperty("weight", expression.weight());
			expressionValues.add(entry);
		}
		value.add("expressions", expressionValues);
		return value;
	}

	/**
	 * Missing or wrongly typed fields fall back to defaults instead of failing. The result may
	 * have no actions, which DanceProjectManager treats as no usable descriptor.
	 */
	public static DanceProject fromJson(String id, JsonObject value) {
		String name = string(value, "name", id);
		// loop defaults to true when absent, while cameraEnabled below defaults to false.
		boolean loop = value.has("loop") && value.get("loop").isJsonPrimitive() ? value.get("loop").getAsBoolean() : true;
		float speed = clampSpeed(floatValue(value, "speed", DEFAULT_SPEED));
		int audioOffset = integer(value, "audioOffsetTicks", 0);
		String audio = string(value, "audio", "");
		boolean camera = value.has("cameraEnabled") && value.get("cameraEnabled").isJsonPrimitive() && value.get("cameraEnabled").getAsBoolean();
		float cameraDistance = floatValue(value, "cameraDistance", 4.0F);
		float cameraHeight = floatValue(value, "cameraHeight", 1.6F);
		List<Action> actions = new ArrayList<>();
		if (value.has("actions") && value.get("actions").isJsonArray()) {
			for (JsonElement element : value.getAsJsonArray("actions")) {
				if (!element.isJsonObject()) continue;
				JsonObject entry = element.getAsJsonObject();
				String motion = string(entry, "motion", "");
				if (motion.isBlank()) continue;
				// Negative delays become 0 and a repeat below 1 becomes 1, so every action plays
				// at least once.
				actions.add(new Action(motion, string(entry, "actor", "*"), Math.max(0, integer(entry, "delayTicks", 0)), Math.max(1, integer(entry, "repeat", 1))));
			}
		}
		List<Expression> expressions = new ArrayList<>();
		if (value.has("expressions") && value.get("expressions").isJsonArray()) {
			for (JsonElement element : value.getAsJsonArray("expressions")) {
				if (!element.isJsonObject()) continue;
				JsonObject entry = element.getAsJsonObject();
				String morph = string(entry, "morph", "");
				if (morph.isBlank()) continue;
				// Weights are kept in 0..1, e.g. 1.5 becomes 1.0 and NaN becomes 0.
				expressions.add(new Expression(morph, clamp01(floatValue(entry, "weight", 1.0F))));
			}
		}
		// List.copyOf makes both lists unmodifiable.
		return new DanceProject(id, name, loop, speed, Math.max(0, audioOffset), audio, camera, cameraDistance, cameraHeight, List.copyOf(actions), List.copyOf(expressions));
	}

	/**
	 * Zero, negative, NaN or infinite speeds reset to 1.0 rather than the minimum. Other values
	 * are clamped, so 5.0 gives 3.0 and 0.1 gives 0.25.
	 */
	public static float clampSpeed(float value) {
		if (!Float.isFinite(value) || value <= 0.0F) return DEFAULT_SPEED;
		return Math.max(MIN_SPEED, Math.min(MAX_SPEED, value));
	}

	private static float clamp01(float value) {
		if (!Float.isFinite(value)) return 0.0F;
		return Math.max(0.0F, Math.min(1.0F, value));
	}

	/**
	 * Locale.ROOT keeps a dot as the decimal sign, so 1.5 prints as "1.50x".
	 */
	public static String describeSpeed(float speed) {
		return String.format(Locale.ROOT, "%.2fx", speed);
	}

	/**
	 * Each reader needs the key present and primitive, and any conversion error returns the
	 * fallback; a speed of "fast" therefore reads as 1.0.
	 */
	private static String string(JsonObject value, String key, String fallback) {
		try { return value.has(key) && value.get(key).isJsonPrimitive() ? value.get(key).getAsString() : fallback; } catch (Exception ignored) { return fallback; }
	}
	private static int integer(JsonObject value, String key, int fallback) {
		try { return value.has(key) && value.get(key).isJsonPrimitive() ? value.get(key).getAsInt() : fallback; } catch (Exception ignored) { return fallback; }
	}
	private static float floatValue(JsonObject value, String key, float fallback) {
		try { return value.has(key) && value.get(key).isJsonPrimitive() ? value.get(key).getAsFloat() : fallback; } catch (Exception ignored) { return fallback; }
	}
}
