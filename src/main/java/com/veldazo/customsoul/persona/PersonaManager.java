package com.veldazo.customsoul.persona;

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
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraftforge.fml.loading.FMLPaths;

/**
 * Looks personas up in three layers: personas the user saved (JSON files under
 * config/customsoul/personas, so edits of a preset or pack persona win), personas of installed
 * character packs (rebuilt on every resource scan), and the built-in presets. An id found in none
 * of them gives the default persona. Called from the server thread, the client thread and the
 * resource scan, so every method synchronizes on the class.
 */
public final class PersonaManager {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Map<String, Persona> BUILT_IN = new LinkedHashMap<>();
    private static final Map<String, Persona> DYNAMIC = new LinkedHashMap<>();

    private PersonaManager() {
    }

    /** Never null; blank and unknown ids give the default persona. */
    public static synchronized Persona load(String personaId) {
        String id = personaId == null ? "" : personaId.strip();
        if (id.isEmpty()) {
            return Persona.defaultPersona();
        }
        if (isValidId(id)) {
            Persona saved = readSaved(id);
            if (saved != null) {
                return saved;
            }
        }
        Persona dynamic = DYNAMIC.get(id);
        if (dynamic != null) {
            return dynamic;
        }
        Persona builtIn = BUILT_IN.get(id);
        return builtIn != null ? builtIn : Persona.defaultPersona();
    }

    /**
     * Writes the persona to its file through a temporary file and a move. The id must pass the
     * rule the agent entity applies to persona ids, or an agent pointed at it would silently fall
     * back to the default persona; such ids are refused with INVALID_PERSONA_ID.
     */
    public static synchronized void save(Persona persona) throws IOException {
        if (persona == null || !isValidId(persona.id())) {
            throw new IllegalArgumentException("INVALID_PERSONA_ID");
        }
        Path file = file(persona.id());
        Files.createDirectories(file.getParent());
        Path temporary = file.resolveSibling(file.getFileName() + ".tmp");
        try (Writer writer = Files.newBufferedWriter(temporary, StandardCharsets.UTF_8)) {
            GSON.toJson(persona, writer);
        }
        try {
            Files.move(temporary, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (IOException ignored) {
            Files.move(temporary, file, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /**
     * Removes a saved persona. True only when a file was removed; built-in and pack personas
     * cannot be deleted, but a saved edit of one can, which brings the original back.
     */
    public static synchronized boolean delete(String personaId) throws IOException {
        String id = personaId == null ? "" : personaId.strip();
        if (!isValidId(id)) {
            return false;
        }
        return Files.deleteIfExists(file(id));
    }

    /**
     * Resolves the portrait against config/customsoul/personas. Empty when blank or outside that
     * directory; the callers read the file and cope with one that is missing or no image.
     */
    public static synchronized Optional<Path> portraitPath(Persona persona) {
        if (persona == null || persona.portrait().isBlank()) {
            return Optional.empty();
        }
        try {
            Path root = directory().toAbsolutePath().normalize();
            Path file = root.resolve(persona.portrait().strip()).normalize();
            return file.startsWith(root) ? Optional.of(file) : Optional.empty();
        } catch (Exception invalid) {
            // InvalidPathException for names the file system cannot hold.
            return Optional.empty();
        }
    }

    /** Called once per preset at start-up by BuiltInPersonas.register. */
    public static synchronized void registerBuiltIn(Persona persona) {
        BUILT_IN.put(persona.id(), persona);
    }

    /** Drops every character-pack persona; the resource scan registers the current ones again. */
    public static synchronized void clearDynamic() {
        DYNAMIC.clear();
    }

    /** A later pack persona with the same id replaces the earlier one. */
    public static synchronized void registerDynamic(Persona persona) {
        if (persona != null && !persona.id().isEmpty()) {
            DYNAMIC.put(persona.id(), persona);
        }
    }

    /**
     * A missing or unreadable file gives null, so the lookup goes on to the other layers. The id
     * in the file is ignored in favour of the id it is stored under.
     */
    private static Persona readSaved(String id) {
        Path file = file(id);
        if (!Files.isRegularFile(file)) {
            return null;
        }
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            Persona saved = GSON.fromJson(reader, Persona.class);
            if (saved == null) {
                return null;
            }
            return new Persona(id, saved.displayName(), saved.systemPrompt(), saved.ttsVoiceId(), saved.portrait());
        } catch (Exception exception) {
            CustomSoulMod.LOGGER.warn("Could not read saved persona {}", id, exception);
            return null;
        }
    }

    private static Path directory() {
        return FMLPaths.CONFIGDIR.get().resolve("customsoul").resolve("personas");
    }

    /**
     * ':' is not allowed in Windows file names, so it is written as "%3A"; valid ids contain no
     * '%', so no two ids share a file. Example: "customsoul:warm" is stored as
     * "customsoul%3Awarm.json".
     */
    private static Path file(String id) {
        return directory().resolve(id.replace(":", "%3A") + ".json");
    }

    /**
     * The entity's rule for persona ids: up to 128 ASCII letters, digits, '_', '-', '.' or ':',
     * with no "..".
     */
    private static boolean isValidId(String id) {
        return id != null && !id.isEmpty() && id.length() <= 128
                && id.matches("[A-Za-z0-9_.:-]+") && !id.contains("..");
    }
}
