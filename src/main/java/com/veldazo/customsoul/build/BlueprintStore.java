package com.veldazo.customsoul.build;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.veldazo.customsoul.CustomSoulMod;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Optional;

import net.minecraftforge.fml.loading.FMLPaths;

/**
 * Named blueprints shared by every world, one JSON file each under config/customsoul/blueprints.
 * Names come from brigadier words and from the LLM, so only safe file names are accepted.
 */
public final class BlueprintStore {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private BlueprintStore() {
    }

    /**
     * The skill turns the exception message into its failure code, so refusals carry codes:
     * INVALID_BLUEPRINT_NAME, INVALID_BLUEPRINT, BLUEPRINT_SAVE_FAILED.
     */
    public static void save(String name, BuildBlueprint blueprint) throws IOException {
        if (!isSafeName(name))
            throw new IllegalArgumentException("INVALID_BLUEPRINT_NAME");
        if (blueprint == null)
            throw new IllegalArgumentException("INVALID_BLUEPRINT");
        Path file = directory().resolve(name + ".json");
        try {
            Files.createDirectories(file.getParent());
            Path temporary = file.resolveSibling(file.getFileName() + ".tmp");
            try (Writer writer = Files.newBufferedWriter(temporary, StandardCharsets.UTF_8)) {
                GSON.toJson(blueprint, writer);
            }
            try {
                Files.move(temporary, file, StandardCopyOption.REPLACE_EXISTING,
                        StandardCopyOption.ATOMIC_MOVE);
            } catch (Exception ignored) {
                Files.move(temporary, file, StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (IOException exception) {
            CustomSoulMod.LOGGER.warn("Could not save Custom Soul blueprint {}", name, exception);
            throw new IOException("BLUEPRINT_SAVE_FAILED", exception);
        }
    }

    /** Never throws: an unsafe name, a missing file or an unreadable one all give empty. */
    public static Optional<BuildBlueprint> load(String name) {
        if (!isSafeName(name))
            return Optional.empty();
        Path file = directory().resolve(name + ".json");
        if (!Files.isRegularFile(file))
            return Optional.empty();
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            return Optional.ofNullable(GSON.fromJson(reader, BuildBlueprint.class));
        } catch (Exception exception) {
            CustomSoulMod.LOGGER.warn("Could not load Custom Soul blueprint {}", name, exception);
            return Optional.empty();
        }
    }

    private static boolean isSafeName(String name) {
        return name != null && name.matches("[\\p{L}\\p{N}_.-]{1,64}") && !name.equals(".") && !name.equals("..");
    }

    private static Path directory() {
        return FMLPaths.CONFIGDIR.get().resolve("customsoul").resolve("blueprints");
    }
}
