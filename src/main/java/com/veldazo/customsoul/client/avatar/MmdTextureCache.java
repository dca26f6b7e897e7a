/*
 * Turns texture references from model files into texture locations, caching one location per
 * resolved file path. resolve limits a reference to an existing, non-link image file under the
 * resource root. load decodes that file into a DynamicTexture registered under a customsoul
 * location. A rejected or unreadable file maps to the white concrete fallback, and clear passes
 * every non-fallback location to m_118513_ before emptying the cache.
 */
package com.veldazo.customsoul.client.avatar;

import com.mojang.blaze3d.platform.NativeImage;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;

public final class MmdTextureCache {
    private static final ResourceLocation FALLBACK = ResourceLocation.fromNamespaceAndPath("minecraft", "textures/block/white_concrete.png");
    /**
     * Keyed by resolved path. Fallback results are cached too, so a file that failed once is not
     * read again until clear.
     */
    private static final Map<Path, ResourceLocation> LOCATIONS = new ConcurrentHashMap<>();

    private MmdTextureCache() {}

    /**
     * Uses the resource root as the model directory as well, so the reference is resolved from the
     * root itself.
     */
    public static ResourceLocation texture(Path resourceRoot, String reference) {
        return texture(resourceRoot, resourceRoot, reference);
    }

    public static ResourceLocation texture(Path resourceRoot, Path modelRoot, String reference) {
        Optional<Path> path = resolve(resourceRoot, modelRoot, reference);
        if (path.isEmpty()) return FALLBACK;
        return LOCATIONS.computeIfAbsent(path.get(), MmdTextureCache::load);
    }

    public static void clear() {
        Minecraft minecraft = Minecraft.m_91087_();
        for (ResourceLocation location : LOCATIONS.values()) {
            // The fallback is a vanilla location that was never registered here, so it is skipped.
            if (!location.equals(FALLBACK)) minecraft.m_91097_().m_118513_(location);
        }
        LOCATIONS.clear();
    }

    private static ResourceLocation load(Path path) {
        try (InputStream input = Files.newInputStream(path)) {
            NativeImage image = NativeImage.m_85058_(input);
            // An image with either size value above 8192 is closed and replaced by the fallback.
            if (image == null || image.m_84982_() > 8192 || image.m_85084_() > 8192) {
                if (image != null) image.close();
                return FALLBACK;
            }
            // The key is the String hash of the absolute normalized path, written unsigned in base
            // 36; e.g. a hash of -1 becomes 1z141z3.
            String key = Integer.toUnsignedString(path.toAbsolutePath().normalize().toString().hashCode(), 36);
            ResourceLocation location = ResourceLocation.fromNamespaceAndPath("customsoul", "mmd/" + key);
            Minecraft.m_91087_().m_91097_().m_118495_(location, new DynamicTexture(image));
            return location;
        } catch (Exception ignored) {
            return FALLBACK;
        }
    }

    /**
     * Returns a path only for a regular png, jpg, jpeg, bmp or tga file (any case) inside
     * resourceRoot. modelRoot must itself lie under resourceRoot, or nothing resolves.
     */
    public static Optional<Path> resolve(Path resourceRoot, Path modelRoot, String reference) {
        if (resourceRoot == null || modelRoot == null || reference == null || reference.isBlank()) return Optional.empty();
        String value = reference.replace('\\', '/');
        int firstWildcard = value.indexOf('*');
        // Everything from the first * on is dropped, e.g. tex/skin.png*2 becomes tex/skin.png. A
        // reference starting with * becomes blank and is rejected.
        if (firstWildcard >= 0) value = value.substring(0, firstWildcard);
        // Rejects absolute paths, drive prefixes such as C:, and any .. segment before anything is
        // resolved.
        if (value.isBlank() || value.startsWith("/") || value.matches("^[A-Za-z]:.*")
            || Arrays.asList(value.split("/")).contains("..")) return Optional.empty();

        Path root = resourceRoot.toAbsolutePath().normalize();
        Path directory = modelRoot.toAbsolutePath().normalize();
        if (!directory.startsWith(root)) return Optional.empty();
        Path path = directory.resolve(value).normalize();
        // Containment is checked again after normalize. A symbolic link at the final path is
        // refused even when its target is a regular file.
        if (!path.startsWith(root) || Files.isSymbolicLink(path) || !Files.isRegularFile(path, LinkOption.NOFOLLOW_LINKS)) {
            return Optional.empty();
        }
        String lower = path.getFileName().toString().toLowerCase(Locale.ROOT);
        return lower.endsWith(".png") || lower.endsWith(".jpg") || lower.endsWith(".jpeg")
            || lower.endsWith(".bmp") || lower.endsWith(".tga") ? Optional.of(path) : Optional.empty();
    }
}
