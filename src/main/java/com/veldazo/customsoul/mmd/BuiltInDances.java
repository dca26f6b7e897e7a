/*
 * Defines two dances, bounce and wave, as keyframe lists and turns each into a VMD motion file and
 * a project.json descriptor. dances() rebuilds both on every call. names(), vmdFor() and
 * projectJsonFor() look them up by id. installIfMissing() writes the two files into
 * customsoul/mmd/<id> under the config directory, the folder DanceProjectManager reads.
 */
package com.veldazo.customsoul.mmd;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.veldazo.customsoul.CustomSoulMod;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraftforge.fml.loading.FMLPaths;

public final class BuiltInDances {
	/**
	 * VMD stores bone and model names as Shift_JIS bytes, so fixed() encodes with this charset.
	 */
	private static final Charset SHIFT_JIS = Charset.forName("Shift_JIS");
	private static final String VMD_HEADER = "Vocaloid Motion Data 0002";
	private static final int BONE_NAME_BYTES = 15;
	private static final int MODEL_NAME_BYTES = 20;
	private static final int HEADER_BYTES = 30;
	private static final int FPS = 30;

	private BuiltInDances() {}

	/**
	 * writeVmd writes position and quaternion with no length check, so they need exactly 3 and 4
	 * floats to keep every record the same size.
	 */
	private record Key(String bone, int frame, float[] position, float[] quaternion) {}

	private record Dance(String id, String name, boolean loop, float speed, List<Key> keys) {}

	/**
	 * Each dance is installed on its own, so one failure is logged and the rest still install.
	 */
	public static void installIfMissing() {
		for (Dance dance : dances()) {
			try {
				install(dance);
			} catch (Exception exception) {
				CustomSoulMod.LOGGER.warn("Could not install the built-in dance {}", dance.id(), exception);
			}
		}
	}

	public static List<String> names() {
		return dances().stream().map(Dance::id).toList();
	}

	public static byte[] vmdFor(String danceId) throws IOException {
		Dance dance = dances().stream().filter(candidate -> candidate.id().equals(danceId)).findFirst().orElseThrow(() -> new IllegalArgumentException("Unknown built-in dance: " + danceId));
		return writeVmd(dance);
	}

	public static String projectJsonFor(String danceId) {
		Dance dance = dances().stream().filter(candidate -> candidate.id().equals(danceId)).findFirst().orElseThrow(() -> new IllegalArgumentException("Unknown built-in dance: " + danceId));
		return projectJson(dance);
	}

	private static void install(Dance dance) throws IOException {
		Path root = FMLPaths.CONFIGDIR.get().resolve("customsoul").resolve("mmd").resolve(dance.id());
		Path motion = root.resolve("motion.vmd");
		Path project = root.resolve("project.json");
		// Existing files are left alone, so an edited motion or descriptor survives; only
		// whichever of the two is missing gets written.
		if (Files.isRegularFile(motion) && Files.isRegularFile(project)) return;
		Files.createDirectories(root);
		if (!Files.isRegularFile(motion)) Files.write(motion, writeVmd(dance));
		if (!Files.isRegularFile(project)) Files.writeString(project, projectJson(dance), StandardCharsets.UTF_8);
		CustomSoulMod.LOGGER.info("Installed the built-in dance {}", dance.id());
	}

	/**
	 * Uses the keys DanceProject.toJson writes, with one action that plays motion.vmd once for
	 * every actor, no audio and the camera off.
	 */
	private static String projectJson(Dance dance) {
		JsonObject value = new JsonObject();
		value.addProperty("name", dance.name());
		value.addProperty("loop", dance.loop());
		value.addProperty("speed", dance.speed());
		value.addProperty("audioOffsetTicks", 0);
		value.addProperty("audio", "");
		value.addProperty("cameraEnabled", false);
		value.addProperty("cameraDistance", 4.0F);
		value.addProperty("cameraHeight", 1.6F);
		JsonArray actions = new JsonArray();
		JsonObject action = new JsonObject();
		action.addProperty("motion", "motion.vmd");
		action.addProperty("actor", "*");
		action.addProperty("delayTicks", 0);
		action.addProperty("repeat", 1);
		actions.add(action);
		value.add("actions", actions);
		value.add("expressions", new JsonArray());
		return value.toString();
	}

	/**
	 * Layout: a 30-byte header, a 20-byte model name and a little-endian key count, then one
	 * 111-byte record per key. Each record holds a 15-byte bone name, the frame, three position
	 * floats, four quaternion floats and a 64-byte interpolation block.
	 */
	private static byte[] writeVmd(Dance dance) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(fixed(VMD_HEADER, HEADER_BYTES));
		out.write(fixed("CustomSoul", MODEL_NAME_BYTES));
		out.write(littleEndianInt(dance.keys().size()));
		for (Key key : dance.keys()) {
			out.write(fixed(key.bone(), BONE_NAME_BYTES));
			out.write(littleEndianInt(key.frame()));
			for (float value : key.position()) out.write(littleEndianFloat(value));
			for (float value : key.quaternion()) out.write(littleEndianFloat(value));
			out.write(interpolation());
		}
		// Five more section counts, all zero, so the file holds bone keyframes only.
		out.write(littleEndianInt(0)); out.write(littleEndianInt(0)); out.write(littleEndianInt(0));
		out.write(littleEndianInt(0)); out.write(littleEndianInt(0));
		return out.toByteArray();
	}

	/**
	 * The first 16 bytes are 20 and the other 48 stay zero; every key gets this same block.
	 */
	private static byte[] interpolation() {
		byte[] block = new byte[64];
		for (int index = 0; index < 16; index++) block[index] = 20;
		return block;
	}

	/**
	 * Copies at most length encoded bytes and leaves the rest zero. "CustomSoul" fills 10 of the
	 * 20 model-name bytes, and a longer name is cut off.
	 */
	private static byte[] fixed(String text, int length) {
		byte[] result = new byte[length];
		byte[] encoded = text.getBytes(SHIFT_JIS);
		System.arraycopy(encoded, 0, result, 0, Math.min(encoded.length, length));
		return result;
	}

	private static byte[] littleEndianInt(int value) {
		return ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(value).array();
	}

	private static byte[] littleEndianFloat(float value) {
		return ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putFloat(value).array();
	}

	/**
	 * Unit quaternion in x, y, z, w order built from half the angle; rotateX(0) equals
	 * NO_ROTATION.
	 */
	private static float[] rotateX(float radians) {
		return new float[] {(float) Math.sin(radians / 2.0), 0.0F, 0.0F, (float) Math.cos(radians / 2.0)};
	}

	private static float[] rotateZ(float radians) {
		return new float[] {0.0F, 0.0F, (float) Math.sin(radians / 2.0), (float) Math.cos(radians / 2.0)};
	}

	private static final float[] NO_ROTATION = {0.0F, 0.0F, 0.0F, 1.0F};
	private static final float[] NO_MOVE = {0.0F, 0.0F, 0.0F};

	private static List<Dance> dances() {
		return List.of(bounce(), wave());
	}

	private static Dance bounce() {
		List<Key> keys = new ArrayList<>();
		// Five times 15 frames apart, four bones each, give 20 keys over 60 frames; the first and
		// last poses match, so the loop has no jump.
		int[] frames = {0, 15, 30, 45, 60};
		float[] bob = {0.0F, -0.60F, 0.0F, -0.60F, 0.0F};
		float[] swing = {0.0F, 0.45F, 0.0F, -0.45F, 0.0F};
		for (int index = 0; index < frames.length; index++) {
			int frame = frames[index];
			keys.add(new Key("センター", frame, new float[] {0.0F, bob[index], 0.0F}, NO_ROTATION));
			keys.add(new Key("左腕", frame, NO_MOVE, rotateZ(swing[index])));
			keys.add(new Key("右腕", frame, NO_MOVE, rotateZ(-swing[index])));
			// The head nods by a quarter of the drop. At frame 15 bob is -0.60, so the head turns
			// -0.15 radians while the arms swing ±0.45 in mirror.
			keys.add(new Key("頭", frame, NO_MOVE, rotateX(bob[index] * 0.25F)));
		}
		return new Dance("bounce", "Bounce", true, 1.0F, keys);
	}

	private static Dance wave() {
		List<Key> keys = new ArrayList<>();
		// Eight times, four bones each, give 32 keys; the first and last frames are the rest pose,
		// and this dance does not loop.
		int[] frames = {0, 20, 30, 40, 50, 60, 70, 90};
		float[] lift = {0.0F, 1.20F, 1.20F, 1.20F, 1.20F, 1.20F, 1.20F, 0.0F};
		float[] wave = {0.0F, 0.0F, 0.50F, 0.0F, 0.50F, 0.0F, 0.0F, 0.0F};
		float[] sway = {0.0F, 0.15F, 0.0F, -0.15F, 0.0F, 0.15F, 0.0F, 0.0F};
		for (int index = 0; index < frames.length; index++) {
			int frame = frames[index];
			// Raise and wave add up: at frame 30 the arm turns -(1.20 + 0.50) = -1.70 radians
			// about Z.
			keys.add(new Key("右腕", frame, NO_MOVE, rotateZ(-lift[index] - wave[index])));
			keys.add(new Key("右ひじ", frame, NO_MOVE, rotateX(wave[index])));
			keys.add(new Key("上半身", frame, NO_MOVE, rotateZ(sway[index])));
			keys.add(new Key("頭", frame, NO_MOVE, rotateZ(sway[index] * 0.5F)));
		}
		return new Dance("wave", "Wave", false, 1.0F, keys);
	}
}
