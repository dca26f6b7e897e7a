/*
 * Builds a plain-text diagnostic report and writes it to a new file under
 * config/customsoul/diagnostics, returning that path. The report gathers runtime properties,
 * whether each endpoint and key is set, feature switches, which companion mods are loaded and the
 * privacy switches. Dialogue counters, registry sizes and the world count are added only when the
 * privacy section exists and does not ask for status only. The small helpers read the current
 * config on each call and turn missing values into false, zero or "unknown".
 */
package com.veldazo.customsoul.debug;

import com.veldazo.customsoul.brain.ChatProvider;
import com.veldazo.customsoul.brain.DialogueMetrics;
import com.veldazo.customsoul.config.CustomSoulConfig;
import com.veldazo.customsoul.dialogue.ConversationLogStore;
import com.veldazo.customsoul.resource.LocalResourceManager;
import com.veldazo.customsoul.skill.SkillRegistry;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.stream.StreamSupport;

import net.minecraft.server.MinecraftServer;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.loading.FMLPaths;

/**
 * Writes a diagnostic report into the config directory.
 *
 * <p>Only configuration status is reported; counters are included unless privacy settings
 * restrict the report to status only.</p>
 */
public final class DiagnosticExporter {
    /**
     * Gives file names such as customsoul-diagnostic-yyyyMMdd-HHmmss.txt in UTC; the zone is
     * required because an Instant has no calendar fields, so formatting it without one would
     * throw.
     */
    private static final DateTimeFormatter FILE_TIME = DateTimeFormatter.ofPattern("yyyyMMdd-HHmmss")
            .withZone(ZoneOffset.UTC);

    private DiagnosticExporter() {
    }

    /**
     * Throws if the directory cannot be created or the file cannot be written; a null server is
     * accepted and only makes the world count zero.
     */
    public static Path export(MinecraftServer server) throws Exception {
        Path directory = FMLPaths.CONFIGDIR.get().resolve("customsoul").resolve("diagnostics");
        Files.createDirectories(directory);
        // The name has one-second resolution, and Files.writeString truncates an existing file, so
        // a second export within the same UTC second replaces the first.
        Path file = directory.resolve("customsoul-diagnostic-" + FILE_TIME.format(Instant.now()) + ".txt");

        StringBuilder text = new StringBuilder(1024);
        text.append("Custom Soul diagnostic\n");
        text.append("generatedAt=").append(Instant.now()).append('\n');
        text.append("minecraft=1.20.1\n");
        text.append("forge=47.4.21\n");
        text.append("java=").append(System.getProperty("java.version", "unknown")).append('\n');
        text.append("os=").append(System.getProperty("os.name", "unknown")).append('\n');
        text.append("\n[status]\n");
        // The provider name is filtered and the endpoint, resource URL, API key and voice URL are
        // reduced to booleans, so none of those configured values is written to the file.
        text.append("provider=").append(safeProvider()).append('\n');
        text.append("dialogueEndpointConfigured=").append(endpointConfigured()).append('\n');
        text.append("resourceEndpointConfigured=").append(nonBlank(CustomSoulConfig.get().resource.cloudBaseUrl)).append('\n');
        text.append("cloudAccountConfigured=").append(nonBlank(CustomSoulConfig.get().resource.apiKey)).append('\n');
        text.append("voiceEndpointConfigured=").append(nonBlank(CustomSoulConfig.get().voice.baseUrl)).append('\n');
        text.append("voiceInputEnabled=").append(CustomSoulConfig.get().voice.inputEnabled).append('\n');
        text.append("ttsEnabled=").append(CustomSoulConfig.get().voice.ttsEnabled).append('\n');
        text.append("memoryEnabled=").append(CustomSoulConfig.get().memory.enabled).append('\n');
        text.append("autoMemoryEnabled=").append(CustomSoulConfig.get().memory.autoWrite).append('\n');
        text.append("buildSkillEnabled=").append(CustomSoulConfig.get().skill.build.enabled).append('\n');
        // These are mod-id lookups in Forge's mod list, so the lines report whether each mod is
        // loaded, not whether it works.
        text.append("mmdSkinLoaded=").append(ModList.get().isLoaded("mmdskin")).append('\n');
        text.append("vexLoaded=").append(ModList.get().isLoaded("verity_extended")).append('\n');
        text.append("verityLoaded=").append(ModList.get().isLoaded("verity")).append('\n');

        text.append("\n[privacy]\n");
        text.append("conversationLogEnabled=").append(ConversationLogStore.enabled()).append('\n');
        text.append("conversationLogIncludeReplies=").append(privacyRepliesKept()).append('\n');
        text.append("diagnosticsIncludePrivacyStatusOnly=").append(privacyStatusOnly()).append('\n');
        if (!privacyStatusOnly()) {
            // All six dialogue counters are read from this one snapshot object rather than through
            // separate calls.
            DialogueMetrics.Snapshot metrics = DialogueMetrics.snapshot();
            text.append("\n[counters]\n");
            text.append("dialogueStarted=").append(metrics.started()).append('\n');
            text.append("dialogueCompleted=").append(metrics.completed()).append('\n');
            text.append("dialogueFailed=").append(metrics.failed()).append('\n');
            text.append("dialogueCancelled=").append(metrics.cancelled()).append('\n');
            text.append("toolCalls=").append(metrics.toolCalls()).append('\n');
            text.append("averageLatencyMs=").append(metrics.averageLatencyMillis()).append('\n');
            text.append("registeredSkills=").append(SkillRegistry.getInstance().size()).append('\n');
            text.append("installedResources=").append(LocalResourceManager.installed().size()).append('\n');
            text.append("loadedWorlds=").append(loadedWorlds(server)).append('\n');
        }
        Files.writeString(file, text.toString(), StandardCharsets.UTF_8);
        return file;
    }

    /**
     * Counts the elements of the Iterable returned by m_129785_ with a sequential stream; a null
     * server gives 0.
     */
    private static long loadedWorlds(MinecraftServer server) {
        if (server == null) {
            return 0L;
        }
        return StreamSupport.stream(server.m_129785_().spliterator(), false).count();
    }

    /**
     * A missing privacy section counts as status only, so the counters block is left out rather
     * than assumed allowed.
     */
    private static boolean privacyStatusOnly() {
        CustomSoulConfig.Privacy privacy = CustomSoulConfig.get().privacy;
        return privacy == null || privacy.diagnosticsIncludePrivacyStatusOnly;
    }

    /**
     * A missing privacy section reports replies as not kept.
     */
    private static boolean privacyRepliesKept() {
        CustomSoulConfig.Privacy privacy = CustomSoulConfig.get().privacy;
        return privacy != null && privacy.conversationLogIncludeReplies;
    }

    /**
     * Only 1 to 32 lowercase ASCII letters or underscores pass, so "cloud" is written as is, while
     * "My-Provider", a 33-character id or null becomes "unknown".
     */
    private static String safeProvider() {
        String value = CustomSoulConfig.get().dialogue.provider;
        return value != null && value.matches("[a-z_]{1,32}") ? value : "unknown";
    }

    /**
     * True only when the endpoint map has an entry for the resolved id and its baseUrl is
     * non-blank.
     */
    private static boolean endpointConfigured() {
        CustomSoulConfig.Dialogue dialogue = CustomSoulConfig.get().dialogue;
        // The endpoint stored under the id of the provider in use, as routing reads it; an unknown
        // id is the cloud provider.
        CustomSoulConfig.Endpoint endpoint = dialogue.endpoints.get(ChatProvider.byId(dialogue.provider).id());
        return endpoint != null && nonBlank(endpoint.baseUrl);
    }

    /**
     * A whitespace-only value counts as not configured.
     */
    private static boolean nonBlank(String value) {
        return value != null && !value.isBlank();
    }
}
