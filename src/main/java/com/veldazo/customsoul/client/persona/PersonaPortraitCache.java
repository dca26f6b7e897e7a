/*
 * Turns persona portraits into registered textures, either from bytes received for an agent or
 * from a portrait file on disk. Agent textures are cached with the snapshot revision they came
 * from and rebuilt when it changes, while file textures are cached by normalized absolute path.
 */
package com.veldazo.customsoul.client.persona;

import com.mojang.blaze3d.platform.NativeImage;
import com.veldazo.customsoul.persona.Persona;
import com.veldazo.customsoul.persona.PersonaManager;
import com.veldazo.customsoul.resource.LocalResourceManager;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;

public final class PersonaPortraitCache {
    private static final Map<Path, ResourceLocation> FILE_TEXTURES = new ConcurrentHashMap<>();
    private static final Map<UUID, AgentTexture> AGENT_TEXTURES = new ConcurrentHashMap<>();

    private PersonaPortraitCache() {
    }

    public static Optional<ResourceLocation> texture(UUID agentId) {
        ClientPersonaStore.Snapshot snapshot = ClientPersonaStore.snapshot(agentId).orElse(null);
        if (snapshot == null) {
            return Optional.empty();
        }
        // With no portrait bytes, the agent falls back to the file portrait named by its persona.
        byte[] data = snapshot.portraitData();
        if (data.length == 0) {
            return texture(snapshot.persona());
        }
        AgentTexture existing = AGENT_TEXTURES.get(agentId);
        if (existing != null && existing.revision() == snapshot.revision()) {
            return Optional.of(existing.location());
        }
        // A changed revision reloads under the same key, so the old location is first passed to
        // m_118513_.
        if (existing != null) {
            Minecraft.m_91087_().m_91097_().m_118513_(existing.location());
        }
        // The key is the agent UUID without dashes, giving one texture location per agent.
        ResourceLocation loaded = load(new ByteArrayInputStream(data), "agent_" + agentId.toString().replace("-", ""));
        // A failed decode removes the entry, so the next call retries, then falls back to the file
        // portrait.
        if (loaded == null) {
            AGENT_TEXTURES.remove(agentId);
            return texture(snapshot.persona());
        }
        AGENT_TEXTURES.put(agentId, new AgentTexture(snapshot.revision(), loaded));
        return Optional.of(loaded);
    }

    public static Optional<ResourceLocation> texture(Persona persona) {
        if (persona == null || persona.portrait().isBlank()) {
            return Optional.empty();
        }
        // A local resource portrait for the persona id takes priority over the persona's own
        // portrait path.
        Optional<Path> path = LocalResourceManager.portrait(persona.id());
        if (path.isEmpty()) {
            path = PersonaManager.portraitPath(persona);
        }
        // When load returns null, computeIfAbsent stores no mapping, so a file that failed to load
        // is tried again on the next call.
        return path.map(value -> FILE_TEXTURES.computeIfAbsent(value.toAbsolutePath().normalize(), PersonaPortraitCache::load))
                .filter(Objects::nonNull);
    }

    public static void clear() {
        Minecraft minecraft = Minecraft.m_91087_();
        // Every cached location is passed to m_118513_ before both maps are emptied.
        FILE_TEXTURES.values().forEach(minecraft.m_91097_()::m_118513_);
        AGENT_TEXTURES.values().forEach(value -> minecraft.m_91097_().m_118513_(value.location()));
        FILE_TEXTURES.clear();
        AGENT_TEXTURES.clear();
    }

    private static ResourceLocation load(Path path) {
        try (InputStream input = Files.newInputStream(path)) {
            // The key is the path string's hash written as an unsigned base-36 number; a hash of
            // 36 gives "10".
            return load(input, Integer.toUnsignedString(path.toString().hashCode(), 36));
        } catch (Exception ignored) {
            return null;
        }
    }

    private static ResourceLocation load(InputStream input, String key) {
        try {
            NativeImage image = NativeImage.m_85058_(input);
            // The image is closed and rejected when either value from m_84982_ or m_85084_ is
            // outside 1 to 2048.
            if (image == null || image.m_84982_() <= 0 || image.m_85084_() <= 0
                    || image.m_84982_() > 2048 || image.m_85084_() > 2048) {
                if (image != null) {
                    image.close();
                }
                return null;
            }
            // Textures are registered as "customsoul:portrait/" followed by the key.
            ResourceLocation location = ResourceLocation.fromNamespaceAndPath("customsoul", "portrait/" + key);
            Minecraft.m_91087_().m_91097_().m_118495_(location, new DynamicTexture(image));
            return location;
        } catch (Exception ignored) {
            return null;
        }
    }

    private record AgentTexture(long revision, ResourceLocation location) {
    }
}
