/*
 * Keeps the in-memory catalogue of locally installed characters, loose PMX/PMD models and skill
 * packs found under config/customsoul, and pushes it into the skill registry and the persona
 * manager. scan rebuilds everything from disk into local maps. Only at the end does it replace the
 * static CHARACTERS and SKILL_PACKS maps, the declarative skills and the dynamic personas. install
 * and deleteInstalled both finish by calling scan, so runtime state follows the disk. The lookup
 * methods read only the maps left by the last scan, and all of them share the class lock.
 */
package com.veldazo.customsoul.resource;

import com.google.gson.Gson;
import com.veldazo.customsoul.CustomSoulMod;
import com.veldazo.customsoul.api.skill.Skill;
import com.veldazo.customsoul.avatar.AvatarDefinition;
import com.veldazo.customsoul.entity.AgentEntity;
import com.veldazo.customsoul.persona.Persona;
import com.veldazo.customsoul.persona.PersonaManager;
import com.veldazo.customsoul.skill.BuiltinReferenceSkill;
import com.veldazo.customsoul.skill.ComposedSkill;
import com.veldazo.customsoul.skill.SkillRegistry;

import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraftforge.fml.loading.FMLPaths;

public final class LocalResourceManager {
    /**
     * Shared parser that read uses to turn character.json and skillpack.json into manifest
     * objects.
     */
    private static final Gson GSON = new Gson();
    /**
     * Keyed by character id. Insertion order follows the scan: manifest characters first, then
     * loose models, each in sorted directory order.
     */
    private static final Map<String, CharacterResource> CHARACTERS = new LinkedHashMap<>();
    private static final Map<String, InstalledPack> SKILL_PACKS = new LinkedHashMap<>();

    private LocalResourceManager() {
    }

    /**
     * Collects errors per directory instead of aborting, so one broken pack only removes itself
     * from the catalogue.
     */
    public static synchronized ScanResult scan() {
        Map<String, CharacterResource> characters = new LinkedHashMap<>();
        Map<String, InstalledPack> skillPacks = new LinkedHashMap<>();
        Map<String, Skill> declarative = new LinkedHashMap<>();
        List<ResourceError> errors = new ArrayList<>();
        Path root = FMLPaths.CONFIGDIR.get().resolve("customsoul");
        Path characterRoot = root.resolve("characters");
        Path modelRoot = root.resolve("models");
        Path skillRoot = root.resolve("skills");
        try {
            Files.createDirectories(characterRoot);
            Files.createDirectories(modelRoot);
            Files.createDirectories(skillRoot);
        } catch (Exception exception) {
            // Returns early with zero counts. The previous static maps, declarative skills and
            // personas are left as they were.
            return new ScanResult(0, 0, List.of(ResourceError.of("DIRECTORY_CREATE_FAILED", "")));
        }
        for (Path directory : childDirectories(characterRoot)) {
            try {
                SecurePackInstaller.validateInstalledManifest(directory, ResourcePackType.CHARACTER);
                CharacterManifest manifest = read(directory.resolve("character.json"), CharacterManifest.class);
                // Directories are visited in sorted order, so the first one with a given id wins
                // and any later one is recorded as DUPLICATE_ID.
                if (characters.containsKey(manifest.id)) {
                    throw new ResourceException("DUPLICATE_ID", manifest.id);
                }
                String avatarType = manifest.avatar.type.toLowerCase(Locale.ROOT);
                // Avatar type "player" uses no model file, and "geo" or "geckolib" also need a
                // texture. Every file path must resolve inside the pack directory through
                // requireContainedFile.
                Path model = "player".equals(avatarType) ? null
                        : SecurePackInstaller.requireContainedFile(directory, manifest.avatar.model);
                Path texture = "geo".equals(avatarType) || "geckolib".equals(avatarType)
                        ? SecurePackInstaller.requireContainedFile(directory, manifest.avatar.texture)
                        : null;
                AvatarDefinition avatar = new AvatarDefinition(manifest.id, avatarType, directory,
                        model, texture, manifest.avatar.playerName, manifest.avatar.scale,
                        manifest.avatar.physics,
                        optionalPath(directory, manifest.avatar.idleMotion),
                        optionalPath(directory, manifest.avatar.walkMotion),
                        optionalPath(directory, manifest.avatar.talkMotion));
                Persona persona = new Persona(manifest.id, manifest.persona.displayName,
                        manifest.persona.systemPrompt, manifest.persona.ttsVoiceId,
                        manifest.persona.portrait);
                InstalledPack installed = new InstalledPack(ResourcePackType.CHARACTER, manifest.id,
                        displayName(manifest.name, manifest.id), manifest.version, directory);
                characters.put(manifest.id, new CharacterResource(installed, manifest, avatar,
                        persona, false));
            } catch (Exception exception) {
                errors.add(ResourceMessages.from(exception, directory.getFileName().toString()));
            }
        }
        // Each subdirectory of models may contain one loose PMX/PMD model and optional VMD motions.
        for (Path directory : childDirectories(modelRoot)) {
            try {
                Path model = findLooseModel(directory)
                        .orElseThrow(() -> new ResourceException("MODEL_MISSING", ""));
                // Reuses the character pack's single-file size limit for the loose model file.
                if (Files.size(model) > ResourcePackType.CHARACTER.maxSingleFileBytes()) {
                    throw new ResourceException("MODEL_TOO_LARGE", "");
                }
                String id = localModelId(directory.getFileName().toString());
                if (characters.containsKey(id)) {
                    throw new ResourceException("DUPLICATE_ID", id);
                }
                String fileName = model.getFileName().toString().toLowerCase(Locale.ROOT);
                // findLooseModel only returns names ending in .pmx or .pmd, so anything not ending
                // in .pmd is a .pmx.
                String type = fileName.endsWith(".pmd") ? "pmd" : "pmx";
                // Loose models get fixed defaults: no texture, an empty player name, scale 1.0 and
                // physics on. Motions come only from the exact file names idle.vmd, walk.vmd and
                // talk.vmd.
                AvatarDefinition avatar = new AvatarDefinition(id, type, directory, model, null,
                        "", 1.0F, true, findNamedFile(directory, "idle.vmd").orElse(null),
                        findNamedFile(directory, "walk.vmd").orElse(null),
                        findNamedFile(directory, "talk.vmd").orElse(null));
                InstalledPack installed = new InstalledPack(ResourcePackType.CHARACTER, id,
                        directory.getFileName().toString(), "local", directory);
                // Has no manifest and no persona, and is marked appearance-only. applyCharacter
                // therefore sets only the avatar, and deleteInstalled looks for it under "models".
                characters.put(id, new CharacterResource(installed, null, avatar, null, true));
            } catch (Exception exception) {
                errors.add(ResourceMessages.from(exception, "models/" + directory.getFileName()));
            }
        }
        for (Path directory : childDirectories(skillRoot)) {
            try {
                SecurePackInstaller.validateInstalledManifest(directory, ResourcePackType.SKILL_PACK);
                SkillPackManifest manifest = read(directory.resolve("skillpack.json"), SkillPackManifest.class);
                if (skillPacks.containsKey(manifest.packId)) {
                    throw new ResourceException("DUPLICATE_ID", manifest.packId);
                }
                Map<String, Skill> packSkills = new LinkedHashMap<>();
                for (SkillPackManifest.SkillDefinition definition : manifest.skills) {
                    // A skill id must be unique across all packs accepted so far and within this
                    // pack. For example, a second pack declaring an id that an earlier pack
                    // already declared fails as a whole.
                    if (declarative.containsKey(definition.id) || packSkills.containsKey(definition.id)) {
                        throw new ResourceException("DUPLICATE_SKILL", definition.id);
                    }
                    packSkills.put(definition.id, buildSkill(definition));
                }
                // Merges only after every skill in the pack has built, so a pack contributes all
                // of its skills or none.
                declarative.putAll(packSkills);
                skillPacks.put(manifest.packId, new InstalledPack(ResourcePackType.SKILL_PACK, manifest.packId,
                        displayName(manifest.name, manifest.packId), manifest.version, directory));
            } catch (Exception exception) {
                errors.add(ResourceMessages.from(exception, directory.getFileName().toString()));
            }
        }
        try {
            // If the registry rejects the combined skills, it is reset to an empty declarative
            // set. The skill pack entries themselves still go into SKILL_PACKS.
            SkillRegistry.getInstance().replaceDeclarative(declarative);
        } catch (Exception exception) {
            errors.add(ResourceMessages.from(exception, "skill-registry"));
            declarative.clear();
            SkillRegistry.getInstance().replaceDeclarative(Map.of());
        }
        // Personas are rebuilt from nothing each scan. Loose models add none because their persona
        // is null.
        PersonaManager.clearDynamic();
        characters.values().stream()
                .map(CharacterResource::persona)
                .filter(Objects::nonNull)
                .forEach(PersonaManager::registerDynamic);
        // The swap happens under the same lock as every lookup, so readers see either the old
        // catalogue or the new one.
        CHARACTERS.clear();
        CHARACTERS.putAll(characters);
        SKILL_PACKS.clear();
        SKILL_PACKS.putAll(skillPacks);
        CustomSoulMod.LOGGER.info("Local resources scanned: {} characters, {} skill packs, {} errors",
                characters.size(), skillPacks.size(), errors.size());
        return new ScanResult(characters.size(), skillPacks.size(), List.copyOf(errors));
    }

    public static synchronized Optional<CharacterResource> character(String id) {
        return Optional.ofNullable(CHARACTERS.get(id));
    }

    public static synchronized Optional<AvatarDefinition> avatar(String id) {
        CharacterResource character = CHARACTERS.get(id);
        return character == null ? Optional.empty() : Optional.of(character.avatar);
    }

    /**
     * Returns a portrait only for manifest characters that have a non-blank portrait path. The
     * path is resolved again on each call, and a path that no longer stays inside the pack gives
     * an empty result instead of an exception.
     */
    public static synchronized Optional<Path> portrait(String personaId) {
        CharacterResource character = CHARACTERS.get(personaId);
        if (character == null || character.manifest == null || character.manifest.persona == null
                || character.manifest.persona.portrait == null || character.manifest.persona.portrait.isBlank()) {
            return Optional.empty();
        }
        try {
            return Optional.of(SecurePackInstaller.requireContainedFile(
                    character.pack.directory(), character.manifest.persona.portrait));
        } catch (ResourceException ignored) {
            return Optional.empty();
        }
    }

    /**
     * Merges character and skill pack entries, orders them by type and then by name, and returns
     * an immutable list.
     */
    public static synchronized List<InstalledPack> installed() {
        List<InstalledPack> values = new ArrayList<>();
        CHARACTERS.values().forEach(value -> values.add(value.pack));
        values.addAll(SKILL_PACKS.values());
        values.sort(Comparator.comparing(InstalledPack::type).thenComparing(InstalledPack::name));
        return List.copyOf(values);
    }

    /**
     * Returns false only for an unknown id. The avatar is always applied. Manifest characters also
     * set the persona id, the display name when it is non-blank, and those default skills the
     * registry reports as enabled.
     */
    public static synchronized boolean applyCharacter(AgentEntity agent, String characterId) {
        CharacterResource character = CHARACTERS.get(characterId);
        if (character == null) {
            return false;
        }
        agent.setAvatarId(character.avatar.avatarId());
        if (character.appearanceOnly || character.manifest == null) {
            return true;
        }
        agent.setPersonaId(character.manifest.id);
        if (character.manifest.persona.displayName != null && !character.manifest.persona.displayName.isBlank()) {
            agent.setInstanceName(character.manifest.persona.displayName);
        }
        if (character.manifest.defaultSkills != null) {
            for (String skillId : character.manifest.defaultSkills) {
                if (SkillRegistry.getInstance().isEnabled(skillId)) {
                    agent.enableSkill(skillId);
                }
            }
        }
        return true;
    }

    /**
     * Returns false when the id is not installed for that type. Otherwise it deletes the pack
     * folder and rescans.
     */
    public static synchronized boolean deleteInstalled(ResourcePackType type, String id) throws Exception {
        InstalledPack pack = type == ResourcePackType.CHARACTER
                ? Optional.ofNullable(CHARACTERS.get(id)).map(CharacterResource::pack).orElse(null)
                : SKILL_PACKS.get(id);
        if (pack == null) {
            return false;
        }
        // Local models live under "models", recognised by the appearance-only mark the scan gives
        // them; a manifest id may itself start with "local:".
        String rootName = type == ResourcePackType.SKILL_PACK
                ? "skills"
                : CHARACTERS.get(id).appearanceOnly() ? "models" : "characters";
        Path expectedRoot = FMLPaths.CONFIGDIR.get().resolve("customsoul").resolve(rootName)
                .toAbsolutePath().normalize();
        Path directory = pack.directory().toAbsolutePath().normalize();
        // After normalisation the pack folder must lie strictly inside its root. For example,
        // ".../characters/../skills/x" normalises to a path outside "characters" and is refused,
        // and so is the root itself.
        if (!directory.startsWith(expectedRoot) || directory.equals(expectedRoot)) {
            throw new SecurityException("Unsafe installed resource path");
        }
        SecurePackInstaller.deleteTree(directory);
        scan();
        return true;
    }

    /** Installs a validated pack and immediately rebuilds all runtime registries. */
    public static SecurePackInstaller.InstallResult install(Path archive, ResourcePackType type,
                                                            String expectedSha256) throws ResourceException {
        // Archives install only into "characters" or "skills"; loose models under "models" are
        // never written here.
        Path target = FMLPaths.CONFIGDIR.get().resolve("customsoul")
                .resolve(type == ResourcePackType.CHARACTER ? "characters" : "skills");
        // Passes a check that the extracted manifest id matches the resource id and, for skill
        // packs, that every skill refers to a known Java skill.
        SecurePackInstaller.InstallResult result = SecurePackInstaller.install(
                archive, type, target, expectedSha256,
                (directory, resourceId) -> validateRuntimeInstall(directory, type, resourceId));
        scan();
        return result;
    }

    public static Path localModelDirectory() {
        Path directory = FMLPaths.CONFIGDIR.get().resolve("customsoul").resolve("models");
        try {
            Files.createDirectories(directory);
        } catch (Exception exception) {
            CustomSoulMod.LOGGER.warn("Could not create local model directory", exception);
        }
        return directory;
    }

    /**
     * Lists immediate subdirectories, skipping symbolic links. Sorting makes the scan order, and
     * so which duplicate wins, repeatable. An unreadable root gives an empty list.
     */
    private static List<Path> childDirectories(Path root) {
        try (Stream<Path> children = Files.list(root)) {
            return children.filter(Files::isDirectory)
                    .filter(path -> !Files.isSymbolicLink(path))
                    .sorted()
                    .toList();
        } catch (Exception exception) {
            return List.of();
        }
    }

    /**
     * When several model files are present, the first by sorted path is used; for example, "a.pmx"
     * wins over "b.pmd".
     */
    private static Optional<Path> findLooseModel(Path directory) {
        try (Stream<Path> files = Files.list(directory)) {
            return files.filter(Files::isRegularFile)
                    .filter(path -> !Files.isSymbolicLink(path))
                    .filter(path -> {
                        String name = path.getFileName().toString().toLowerCase(Locale.ROOT);
                        return name.endsWith(".pmx") || name.endsWith(".pmd");
                    })
                    .sorted()
                    .findFirst();
        } catch (Exception exception) {
            return Optional.empty();
        }
    }

    /**
     * Normalising and then checking startsWith keeps a name containing ".." from reaching outside
     * the folder. Symbolic links are refused.
     */
    private static Optional<Path> findNamedFile(Path directory, String fileName) {
        Path file = directory.resolve(fileName).normalize();
        return file.startsWith(directory.normalize())
                && Files.isRegularFile(file) && !Files.isSymbolicLink(file)
                ? Optional.of(file) : Optional.empty();
    }

    /**
     * Example: "My Model (v2)!" is lowercased, each run of disallowed characters becomes "_"
     * giving "my_model_v2_", and the trailing "_" is trimmed, so the id is "local:my_model_v2".
     * The cleaned name is cut to 112 characters, and a name that is empty after cleaning is
     * rejected.
     */
    private static String localModelId(String name) throws ResourceException {
        String normalized = Normalizer.normalize(name, Normalizer.Form.NFKC).toLowerCase(Locale.ROOT)
                .replaceAll("[^\\p{L}\\p{N}_.-]+", "_")
                .replaceAll("^[_.-]+|[_.-]+$", "");
        if (normalized.isBlank()) {
            throw new ResourceException("INVALID_MODEL_NAME", "");
        }
        return "local:" + normalized.substring(0, Math.min(normalized.length(), 112));
    }

    /**
     * Checks only duplicates within this pack; clashes with other installed packs are left to
     * scan. Skill ids and their tool names must both be unique, so two ids that map to the same
     * tool name are rejected.
     */
    private static void validateRuntimeInstall(Path directory, ResourcePackType type,
                                               String resourceId) throws Exception {
        if (type == ResourcePackType.CHARACTER) {
            CharacterManifest manifest = read(directory.resolve("character.json"), CharacterManifest.class);
            if (!resourceId.equals(manifest.id)) {
                throw new ResourceException("ID_MISMATCH", resourceId);
            }
        } else {
            SkillPackManifest manifest = read(directory.resolve("skillpack.json"), SkillPackManifest.class);
            if (!resourceId.equals(manifest.packId)) {
                throw new ResourceException("ID_MISMATCH", resourceId);
            }
            Set<String> ids = new HashSet<>();
            Set<String> toolNames = new HashSet<>();
            for (SkillPackManifest.SkillDefinition definition : manifest.skills) {
                if (!ids.add(definition.id) || !toolNames.add(SkillRegistry.toolName(definition.id))) {
                    throw new ResourceException("DUPLICATE_SKILL", definition.id);
                }
                if (definition.isComposition()) {
                    if (definition.steps.size() > ComposedSkill.MAX_STEPS) {
                        throw new ResourceException("TOO_MANY_STEPS", definition.id);
                    }
                    for (SkillPackManifest.Step step : definition.steps) {
                        if (step == null || step.builtinRef == null || step.builtinRef.isBlank()) {
                            throw new ResourceException("STEP_WITHOUT_BUILTIN", definition.id);
                        }
                        if (SkillRegistry.getInstance().findJavaSkill(step.builtinRef).isEmpty()) {
                            throw new ResourceException("UNKNOWN_BUILTIN", step.builtinRef);
                        }
                    }
                } else if (SkillRegistry.getInstance().findJavaSkill(definition.builtinRef).isEmpty()) {
                    throw new ResourceException("UNKNOWN_BUILTIN", definition.builtinRef == null ? "" : definition.builtinRef);
                }
            }
        }
    }

    /**
     * A composition becomes a ComposedSkill after every step has been checked against the
     * registry's Java skills. Any other definition wraps its referenced Java skill together with
     * the preset parameters.
     */
    private static Skill buildSkill(SkillPackManifest.SkillDefinition definition) throws ResourceException {
        if (definition.isComposition()) {
            if (definition.steps.size() > ComposedSkill.MAX_STEPS) {
                throw new ResourceException("TOO_MANY_STEPS", definition.id);
            }
            for (SkillPackManifest.Step step : definition.steps) {
                if (step == null || step.builtinRef == null || step.builtinRef.isBlank()) {
                    throw new ResourceException("STEP_WITHOUT_BUILTIN", definition.id);
                }
                if (SkillRegistry.getInstance().findJavaSkill(step.builtinRef).isEmpty()) {
                    throw new ResourceException("UNKNOWN_BUILTIN", step.builtinRef);
                }
            }
            return new ComposedSkill(definition.id, definition.name, definition.description,
                    definition.steps, definition.stopsOnFailure(),
                    ref -> SkillRegistry.getInstance().findJavaSkill(ref).orElse(null));
        }
        Skill base = SkillRegistry.getInstance().findJavaSkill(definition.builtinRef)
                .orElseThrow(() -> new ResourceException("UNKNOWN_BUILTIN",
                        definition.builtinRef == null ? "" : definition.builtinRef));
        return new BuiltinReferenceSkill(definition.id, definition.name, definition.description,
                base, definition.paramsPreset);
    }

    /**
     * Parses UTF-8 JSON. A null result, such as from an empty file, becomes INVALID_MANIFEST.
     */
    private static <T> T read(Path file, Class<T> type) throws Exception {
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            T value = GSON.fromJson(reader, type);
            if (value == null) {
                throw new ResourceException("INVALID_MANIFEST", "");
            }
            return value;
        }
    }

    /**
     * A null or blank path means the optional file is absent. Any other path must exist inside the
     * pack.
     */
    private static Path optionalPath(Path root, String relative) throws ResourceException {
        return relative == null || relative.isBlank() ? null
                : SecurePackInstaller.requireContainedFile(root, relative);
    }

    private static String displayName(String name, String fallback) {
        return name == null || name.isBlank() ? fallback : name;
    }

    /**
     * manifest and persona are null for loose models, which are the only entries with
     * appearanceOnly set to true.
     */
    public record CharacterResource(InstalledPack pack, CharacterManifest manifest,
                                    AvatarDefinition avatar, Persona persona,
                                    boolean appearanceOnly) {
    }

    public record ScanResult(int characterCount, int skillPackCount, List<ResourceError> errors) {
    }
}
