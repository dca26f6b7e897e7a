/*
 * Tests the global JSON config and the code that reads it. Every test works on the one static
 * config that CustomSoulConfig.get() returns, so each starts by deleting the file, and load()
 * rebuilds the defaults and writes them out. The tests cover a save and load round trip, and how
 * broken or out-of-range files are repaired. They also check how DialogueProviderFactory.create()
 * turns the provider, endpoints and offline flag into an ordered list of routes, and how Voice
 * derives its addresses. Routes are read by reflection through routeIds.
 */
package com.veldazo.customsoul.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.veldazo.customsoul.brain.DialogueProvider;
import com.veldazo.customsoul.brain.DialogueProviderFactory;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraftforge.fml.loading.FMLPaths;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class CustomSoulConfigTest {
    private Path file;

    @BeforeEach
    void freshConfig() throws Exception {
        // The path sits under the Forge config directory, which all test classes share. Deleting
        // it before each test means load() never picks up values an earlier test saved.
        file = FMLPaths.CONFIGDIR.get().resolve("customsoul").resolve("config.json");
        Files.deleteIfExists(file);
    }

    @Test
    void settingsScreenChangesSurviveARestart() throws Exception {
        CustomSoulConfig.load();
        assertTrue(Files.isRegularFile(file), "a missing file is written with the defaults");
        CustomSoulConfig.get().memory.retrieveTopN = 12;
        CustomSoulConfig.get().dialogue.provider = "ollama";
        // endpoint(name) returns the entry for that name and creates it when absent. Only the
        // model is set here, yet after reload the entry also carries a base URL that the test
        // never wrote.
        CustomSoulConfig.Endpoint endpoint = CustomSoulConfig.get().dialogue.endpoint("ollama");
        endpoint.model = "qwen2.5";
        CustomSoulConfig.save();

        // A second load() reads back only what save() wrote, as a restart would, so the values
        // checked below must have gone through the file.
        CustomSoulConfig.load();
        CustomSoulConfig.Dialogue dialogue = CustomSoulConfig.get().dialogue;
        assertEquals(12, CustomSoulConfig.get().memory.retrieveTopN);
        assertEquals("ollama", dialogue.provider);
        assertEquals("qwen2.5", dialogue.endpoints.get("ollama").model);
        assertEquals("http://127.0.0.1:11434/v1", dialogue.endpoints.get("ollama").baseUrl);
    }

    @Test
    void brokenFileGivesDefaultsAndBadValuesAreRepaired() throws Exception {
        Files.createDirectories(file.getParent());
        // The file cannot be parsed, so load() keeps the defaults instead of failing: 60 seconds
        // and offline enabled.
        Files.writeString(file, "{ not json", StandardCharsets.UTF_8);
        CustomSoulConfig.load();
        assertEquals(60, CustomSoulConfig.get().dialogue.requestTimeoutSeconds);
        assertTrue(CustomSoulConfig.get().dialogue.offlineEnabled);

        // The file parses but holds bad values. Each is replaced: a timeout of 0 becomes 60, -3
        // inventory types becomes 12, a null voice section becomes a Voice whose recording limit
        // is 30, a null path is filled in, and the null cloud endpoint is dropped, so the map ends
        // empty.
        Files.writeString(file, "{\"dialogue\":{\"requestTimeoutSeconds\":0,"
                + "\"endpoints\":{\"cloud\":null}},\"context\":{\"inventoryMaxTypes\":-3},"
                + "\"voice\":null,\"resource\":{\"characterListPath\":null}}",
                StandardCharsets.UTF_8);
        CustomSoulConfig.load();
        CustomSoulConfig.Data data = CustomSoulConfig.get();
        assertEquals(60, data.dialogue.requestTimeoutSeconds);
        assertEquals(12, data.context.inventoryMaxTypes);
        assertEquals(30, data.voice.maxRecordingSeconds);
        assertNotNull(data.resource.characterListPath);
        assertTrue(data.dialogue.endpoints.isEmpty());
    }

    @Test
    void dialogueRoutesFollowTheProviderAndEndpoints() throws Exception {
        CustomSoulConfig.load();
        // With only defaults there are no endpoints, so the single route is the offline one.
        assertEquals(List.of(DialogueProviderFactory.OFFLINE_ROUTE), routeIds(DialogueProviderFactory.create()));

        CustomSoulConfig.Dialogue dialogue = CustomSoulConfig.get().dialogue;
        // Registering openai adds an endpoint without making it the provider. Deepseek is then
        // both the provider and an endpoint.
        dialogue.endpoint("openai");
        dialogue.provider = "deepseek";
        dialogue.endpoint("deepseek");
        // The expected order is the provider's route first, the other endpoint next, and offline
        // last.
        assertEquals(List.of("deepseek", "openai", DialogueProviderFactory.OFFLINE_ROUTE),
                routeIds(DialogueProviderFactory.create()));

        // With the offline route off, only the two endpoint routes remain.
        dialogue.offlineEnabled = false;
        assertEquals(List.of("deepseek", "openai"), routeIds(DialogueProviderFactory.create()));
        // A blank model on openai and a blank base URL on deepseek, with offline off, make
        // create() refuse with IllegalArgumentException.
        dialogue.endpoint("openai").model = "";
        dialogue.endpoint("deepseek").baseUrl = "";
        assertThrows(IllegalArgumentException.class, DialogueProviderFactory::create);
    }

    @Test
    void voiceEndpointsComeFromTheUrlsOrThePreset() {
        CustomSoulConfig.Voice voice = new CustomSoulConfig.Voice();
        // A fresh Voice with no addresses uses its preset's transcription address.
        assertEquals("https://api.openai.com/v1/audio/transcriptions", voice.sttEndpoint());
        // The leading and trailing spaces and the trailing slash are dropped before a path is
        // appended. The same base gives both the transcription address and the speech address.
        voice.baseUrl = " https://speech.example/v1/ ";
        assertEquals("https://speech.example/v1/audio/transcriptions", voice.sttEndpoint());
        assertEquals("https://speech.example/v1/audio/speech", voice.ttsEndpoint());
        // An explicit ttsUrl is used as it is and wins over the address built from baseUrl.
        voice.ttsUrl = "https://tts.example/say";
        assertEquals("https://tts.example/say", voice.ttsEndpoint());

        voice.provider = "fish";
        // A blank ttsUrl counts as unset, so the fish preset's own speech address is used.
        voice.ttsUrl = "";
        assertEquals("https://api.fish.audio/v1/tts", voice.ttsEndpoint());
        voice.provider = "groq";
        // A voice of only spaces also counts as unset, so effectiveTtsVoice falls back to the groq
        // preset's voice.
        voice.ttsVoice = " ";
        assertEquals("Fritz-PlayAI", voice.effectiveTtsVoice());
    }

    /** The route ids of the router the factory built, in order. */
    private static List<String> routeIds(DialogueProvider provider) throws ReflectiveOperationException {
        // setAccessible lets reflection read the field whatever its access. Renaming the field
        // "routes" in the router breaks this helper with NoSuchFieldException.
        Field field = provider.getClass().getDeclaredField("routes");
        field.setAccessible(true);
        List<String> ids = new ArrayList<>();
        for (Object route : (List<?>) field.get(provider)) {
            // getDeclaredMethod looks only on the route's own class, so id() must be declared
            // there and not just inherited.
            Method id = route.getClass().getDeclaredMethod("id");
            id.setAccessible(true);
            ids.add((String) id.invoke(route));
        }
        return ids;
    }
}
