/*
 * Connects Agent entities to the MmdSkin library: the avatar id is turned into a model name
 * through MmdSkinBridge, the model is acquired from the shared runtime repository, and one cached
 * MmdSkinRenderer per model name does the drawing. initialize must store a renderer context before
 * render can return true; until then render returns false. Before a model is used or listed, its
 * folder is scanned for .vmd files and blank animation slots in its ModelAnimConfig mapping are
 * filled by keyword match and saved. reload and clear empty the renderer cache and the set of
 * logged failures so renderers are rebuilt.
 */
package com.veldazo.customsoul.client.avatar;

import com.mojang.blaze3d.vertex.PoseStack;
import com.shiroha.mmdskin.asset.catalog.ModelCatalogEntry;
import com.shiroha.mmdskin.config.ModelAnimConfig;
import com.shiroha.mmdskin.config.PathConstants;
import com.shiroha.mmdskin.model.runtime.ModelRequestKey;
import com.shiroha.mmdskin.render.bootstrap.ClientRenderRuntime;
import com.shiroha.mmdskin.render.entity.MmdSkinRenderer;
import com.veldazo.customsoul.CustomSoulMod;
import com.veldazo.customsoul.entity.AgentEntity;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;

final class MmdSkinHook {
    /**
     * Model names whose failure has already been logged, so each model logs at most one error
     * until reload or clear empties the set.
     */
    private static final Set<String> REPORTED_FAILURES = ConcurrentHashMap.newKeySet();
    /**
     * One renderer per model name, shared by every entity that uses that model and built lazily in
     * render.
     */
    private static final Map<String, MmdSkinRenderer<AgentEntity>> RENDERERS = new ConcurrentHashMap<>();
    /**
     * volatile so a context stored by initialize is seen by later render calls on any thread; null
     * keeps render returning false.
     */
    private static volatile EntityRendererProvider.Context rendererContext;

    private MmdSkinHook() {}

    static void initialize(EntityRendererProvider.Context context) {
        rendererContext = context;
    }

    /**
     * Returns true only when the avatar maps to a non-blank model name and the repository returns
     * a non-null model for this entity and name. A null result or a runtime failure, which is
     * logged once per model, gives false. The animation mapping is filled in before acquire runs.
     */
    static boolean isModelReady(AgentEntity entity) {
        String modelName = MmdSkinBridge.modelName(entity.getAvatarId());
        if (modelName.isBlank()) return false;
        ensureAnimationMapping(modelName);
        try {
            return ClientRenderRuntime.get().modelRepository().acquire(ModelRequestKey.mob(entity, modelName)) != null;
        } catch (RuntimeException exception) {
            reportFailure(modelName, exception);
            return false;
        }
    }

    static boolean render(AgentEntity entity, float yaw, float partialTicks, PoseStack poseStack, MultiBufferSource buffer, int light) {
        EntityRendererProvider.Context context = rendererContext;
        if (context == null) return false;
        String modelName = MmdSkinBridge.modelName(entity.getAvatarId());
        if (modelName.isBlank()) return false;
        // isModelReady resolves the name again and acquires the model, so a model that cannot be
        // acquired returns false before any renderer is created.
        if (!isModelReady(entity)) return false;
        try {
            // computeIfAbsent builds the renderer once per model name. An exception from
            // construction or from m_7392_ is caught below, reported, and turned into false.
            MmdSkinRenderer<AgentEntity> renderer = RENDERERS.computeIfAbsent(modelName,
                key -> new MmdSkinRenderer<>(context, key));
            renderer.m_7392_(entity, yaw, partialTicks, poseStack, buffer, light);
            return true;
        } catch (RuntimeException exception) {
            reportFailure(modelName, exception);
            return false;
        }
    }

    /**
     * Side effect: every listed folder also gets its blank animation slots filled, so the saved
     * mappings can change just by listing models.
     */
    static List<MmdSkinBridge.ModelEntry> models() {
        List<MmdSkinBridge.ModelEntry> models = ModelCatalogEntry.scanModels().stream()
            .map(entry -> new MmdSkinBridge.ModelEntry(
                entry.getFolderName(), entry.getDisplayName(), entry.getFormatDescription(), entry.getFormattedSize()))
            .toList();
        models.forEach(entry -> ensureAnimationMapping(entry.folderName()));
        return models;
    }

    /**
     * Returns the entity-player model directory, creating it through PathConstants first if
     * needed.
     */
    static Path modelDirectory() {
        File directory = PathConstants.getEntityPlayerDir();
        PathConstants.ensureDirectoryExists(directory);
        return directory.toPath();
    }

    /**
     * The catalog cache is invalidated, then the local caches are emptied, then the repository is
     * reloaded. Unlike clear, an exception from reloadAll reaches the caller.
     */
    static void reload() {
        ModelCatalogEntry.invalidateCache();
        REPORTED_FAILURES.clear();
        RENDERERS.clear();
        ClientRenderRuntime.get().modelRepository().reloadAll();
    }

    static void clear() {
        REPORTED_FAILURES.clear();
        RENDERERS.clear();
        try {
            ClientRenderRuntime.get().modelRepository().reloadAll();
        } catch (RuntimeException exception) {
            CustomSoulMod.LOGGER.debug("MmdSkin model repository could not be reloaded", exception);
        }
    }

    /**
     * Fills blank slots of the model's animation mapping from .vmd files up to three levels below
     * the model folder. Slots that are already set are never overwritten, and the config is saved
     * only when at least one slot changed. Any exception is logged at debug level and not
     * rethrown.
     */
    private static void ensureAnimationMapping(String modelName) {
        try {
            Path root = PathConstants.getModelDir(modelName).toPath().toAbsolutePath().normalize();
            // A missing folder, a non-directory, or a folder that is itself a symbolic link ends
            // the scan. Links inside the folder are filtered out below.
            if (!Files.isDirectory(root, LinkOption.NOFOLLOW_LINKS) || Files.isSymbolicLink(root)) return;
            List<String> animations;
            try (Stream<Path> paths = Files.walk(root, 3)) {
                // Paths become root-relative with forward slashes, e.g. root/motions/Walk.VMD
                // becomes motions/Walk.VMD. They are sorted case-insensitively, so keyword
                // matching picks the same file on each run.
                animations = paths.filter(path -> !Files.isSymbolicLink(path))
                    .filter(path -> Files.isRegularFile(path, LinkOption.NOFOLLOW_LINKS))
                    .filter(path -> extension(path).equals(".vmd"))
                    .map(path -> root.relativize(path).toString().replace('\\', '/'))
                    .sorted(String.CASE_INSENSITIVE_ORDER)
                    .toList();
            }
            if (animations.isEmpty()) return;

            Map<String, String> mapping = new LinkedHashMap<>(ModelAnimConfig.getMapping(modelName));
            boolean changed = false;
            // Each row is a mapping key followed by its keywords. The key is matched only where it
            // is repeated as a keyword, so swingRight is found only through its listed keywords.
            String[][] slots = {
                {"idle", "idle", "stand", "wait", "rest", "待机", "站立"},
                {"walk", "walk", "walking", "步行"}, {"sprint", "sprint", "run", "跑"},
                {"sneak", "sneak", "crouch", "潜行"}, {"air", "jump", "fall", "air", "跳"},
                {"swim", "swim", "游泳"}, {"sleep", "sleep", "睡"}, {"die", "die", "death", "死亡"},
                {"swingRight", "attack", "swing", "击"}
            };
            for (String[] slot : slots) {
                if (mapping.getOrDefault(slot[0], "").isBlank()) {
                    String animation = findAnimation(animations, slot);
                    if (animation != null) {
                        mapping.put(slot[0], animation);
                        changed = true;
                    }
                }
            }
            if (changed) ModelAnimConfig.saveMapping(modelName, mapping);
        } catch (Exception exception) {
            CustomSoulMod.LOGGER.debug("Could not generate MmdSkin animation mapping for {}", modelName, exception);
        }
    }

    /**
     * Returns the first path in sorted order whose lowercased text contains any keyword from
     * slot[1] onward. Files are the outer loop, so file order beats keyword order. With
     * [Idle_stand.vmd, wait.vmd] both match the idle row, and Idle_stand.vmd wins. The whole
     * relative path is searched, so a folder name can match too.
     */
    private static String findAnimation(List<String> animations, String[] slot) {
        for (String animation : animations) {
            String lower = animation.toLowerCase(Locale.ROOT);
            for (int i = 1; i < slot.length; i++) {
                if (lower.contains(slot[i].toLowerCase(Locale.ROOT))) return animation;
            }
        }
        return null;
    }

    /**
     * Lowercased text from the last dot, dot included, e.g. Dance.VMD gives .vmd; a name without a
     * dot gives an empty string.
     */
    private static String extension(Path path) {
        String name = path.getFileName().toString().toLowerCase(Locale.ROOT);
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot);
    }

    private static void reportFailure(String modelName, RuntimeException exception) {
        // Set.add returns false for a name already present, so repeated failures of the same model
        // stay silent.
        if (REPORTED_FAILURES.add(modelName)) {
            CustomSoulMod.LOGGER.error("MmdSkin failed for Agent model {}", modelName, exception);
        }
    }
}
