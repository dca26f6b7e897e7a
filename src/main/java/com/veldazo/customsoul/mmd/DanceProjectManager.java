package com.veldazo.customsoul.mmd;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.veldazo.customsoul.CustomSoulMod;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

import net.minecraftforge.fml.loading.FMLPaths;

public final class DanceProjectManager {
	private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
	private static final String PROJECT_FILE = "project.json";
	// Motion file name used inside a project directory
	private static final String LEGACY_NESTED_MOTION = "motion.vmd";
	private static final long MAX_PROJECT_FILE_BYTES = 256L * 1024L;
	private static final Map<String, Optional<DanceProject>> CACHE = new ConcurrentHashMap<>();

	private DanceProjectManager() {}

	public static Path root() {
		return FMLPaths.CONFIGDIR.get().resolve("customsoul").resolve("mmd").toAbsolutePath().normalize();
	}

	public static boolean isSafeId(String projectId) {
		return projectId != null && projectId.matches("[\\p{L}\\p{N}_.-]{1,96}") && !projectId.equals(".") && !projectId.equals("..");
	}

	public static Optional<Path> resolve(String projectId) {
		if (!isSafeId(projectId)) return Optional.empty();
		Path root = root();
		// Either a flat <id>.vmd file or <id>/motion.vmd
		for (Path candidate : new Path[] {root.resolve(projectId + ".vmd"), root.resolve(projectId).resolve(LEGACY_NESTED_MOTION)}) {
			Path normalized = candidate.normalize();
			if (normalized.startsWith(root) && isReadableFile(normalized)) return Optional.of(normalized);
		}
		return Optional.empty();
	}

	public static Optional<Path> directory(String projectId) {
		if (!isSafeId(projectId)) return Optional.empty();
		Path root = root();
		Path candidate = root.resolve(projectId).normalize();
		if (!candidate.startsWith(root) || candidate.equals(root)) return Optional.empty();
		return Files.isDirectory(candidate, LinkOption.NOFOLLOW_LINKS) && !Files.isSymbolicLink(candidate) ? Optional.of(candidate) : Optional.empty();
	}

	public static Optional<Path> resolveResource(String projectId, String relative) {
		if (!isSafeId(projectId) || relative == null || relative.isBlank() || relative.length() > 160 || relative.contains("..") || relative.startsWith("/") || relative.startsWith("\\") || relative.contains(":") || relative.indexOf('\u0000') >= 0) return Optional.empty();
		Optional<Path> base = directory(projectId);
		if (base.isPresent()) {
			Path candidate = base.get().resolve(relative).normalize();
			if (candidate.startsWith(base.get()) && isReadableFile(candidate)) return Optional.of(candidate);
		}
		if (LEGACY_NESTED_MOTION.equals(relative)) return resolve(projectId);
		return Optional.empty();
	}

	public static Optional<DanceProject> load(String projectId) {
		if (!isSafeId(projectId)) return Optional.empty();
		return CACHE.computeIfAbsent(projectId, DanceProjectManager::loadUncached);
	}

	public static void invalidate(String projectId) {
		if (projectId == null) CACHE.clear();
		else CACHE.remove(projectId);
	}

	private static Optional<DanceProject> loadUncached(String projectId) {
		Optional<Path> directory = directory(projectId);
		if (directory.isPresent()) {
			Path file = directory.get().resolve(PROJECT_FILE).normalize();
			if (file.startsWith(directory.get()) && isReadableFile(file)) {
				try {
					if (Files.size(file) > MAX_PROJECT_FILE_BYTES) CustomSoulMod.LOGGER.warn("Dance project descriptor is too large and was ignored");
					else {
						String json = Files.readString(file, StandardCharsets.UTF_8);
						JsonElement parsed = JsonParser.parseString(json);
						if (parsed.isJsonObject()) {
							DanceProject project = DanceProject.fromJson(projectId, parsed.getAsJsonObject());
							if (!project.actions().isEmpty()) return Optional.of(project);
						}
					}
				} catch (Exception exception) {
					CustomSoulMod.LOGGER.warn("Dance project descriptor could not be read");
				}
			}
			Path nested = directory.get().resolve(LEGACY_NESTED_MOTION);
			if (isReadableFile(nested)) return Optional.of(DanceProject.legacy(projectId, LEGACY_NESTED_MOTION));
		}
		// Fall back to a default descriptor for a single motion file
		Optional<Path> single = resolve(projectId);
		return single.map(path -> DanceProject.legacy(projectId, path.getFileName().toString()));
	}

	public static boolean save(String projectId, DanceProject project) {
		Optional<Path> directory = directory(projectId);
		if (directory.isEmpty() || project == null) return false;
		try {
			Path target = directory.get().resolve(PROJECT_FILE);
			Path temporary = target.resolveSibling(PROJECT_FILE + ".tmp");
			Files.writeString(temporary, GSON.toJson(project.toJson()), StandardCharsets.UTF_8);
			try { Files.move(temporary, target, StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING); }
			catch (Exception ignored) { Files.move(temporary, target, StandardCopyOption.REPLACE_EXISTING); }
			invalidate(projectId);
			return true;
		} catch (Exception exception) {
			CustomSoulMod.LOGGER.warn("Dance project descriptor could not be saved");
			return false;
		}
	}

	public static List<String> list() {
		Path root = root();
		List<String> ids = new ArrayList<>();
		if (!Files.isDirectory(root)) return ids;
		try (Stream<Path> entries = Files.list(root)) {
			entries.forEach(entry -> {
				String fileName = entry.getFileName().toString();
				if (Files.isSymbolicLink(entry)) return;
				if (Files.isDirectory(entry, LinkOption.NOFOLLOW_LINKS)) {
					if (isSafeId(fileName) && load(fileName).isPresent() && !ids.contains(fileName)) ids.add(fileName);
					return;
				}
				String lower = fileName.toLowerCase(Locale.ROOT);
				if (!lower.endsWith(".vmd")) return;
				String id = fileName.substring(0, fileName.length() - 4);
				if (isSafeId(id) && !ids.contains(id)) ids.add(id);
			});
		} catch (Exception exception) {
			CustomSoulMod.LOGGER.warn("Dance project directory could not be listed");
		}
		ids.sort(String.CASE_INSENSITIVE_ORDER);
		return ids;
	}

	private static boolean isReadableFile(Path path) {
		return Files.isRegularFile(path, LinkOption.NOFOLLOW_LINKS) && !Files.isSymbolicLink(path);
	}
}
