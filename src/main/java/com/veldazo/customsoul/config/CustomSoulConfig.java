package com.veldazo.customsoul.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.veldazo.customsoul.CustomSoulMod;
import com.veldazo.customsoul.brain.ChatProvider;
import com.veldazo.customsoul.client.voice.VoiceProvider;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

import net.minecraftforge.fml.loading.FMLPaths;

/**
 * Settings of the mod, kept as one JSON file at config/customsoul/config.json. The settings
 * screens change the live objects returned by {@link #get()} and then call {@link #save()}, so
 * every reader sees a change at once. A missing or unreadable file gives the defaults, and values
 * the readers cannot take are put back to their defaults on load.
 */
public final class CustomSoulConfig {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /** Read from the server, client and HTTP threads; load() swaps the whole object. */
    private static volatile Data current = new Data();

    private CustomSoulConfig() {
    }

    public static Data get() {
        return current;
    }

    /**
     * A missing file is written with the defaults. A damaged file is logged and left as it is
     * until the next save replaces it.
     */
    public static synchronized void load() {
        Path file = file();
        if (!Files.isRegularFile(file)) {
            current = new Data();
            saveQuietly();
            return;
        }
        Data loaded = null;
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            loaded = GSON.fromJson(reader, Data.class);
        } catch (Exception exception) {
            CustomSoulMod.LOGGER.warn("Custom Soul config {} could not be read; using the defaults", file, exception);
        }
        Data data = loaded == null ? new Data() : loaded;
        data.repair();
        current = data;
    }

    /** Writes a temporary file, then moves it over the real one. */
    public static synchronized void save() throws IOException {
        Path file = file();
        Files.createDirectories(file.getParent());
        Path temporary = file.resolveSibling(file.getFileName() + ".tmp");
        try (Writer writer = Files.newBufferedWriter(temporary, StandardCharsets.UTF_8)) {
            GSON.toJson(current, writer);
        }
        try {
            Files.move(temporary, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (IOException ignored) {
            Files.move(temporary, file, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /** Like save(), but a failure is only logged. */
    public static void saveQuietly() {
        try {
            save();
        } catch (Exception exception) {
            CustomSoulMod.LOGGER.warn("Could not save the Custom Soul config", exception);
        }
    }

    private static Path file() {
        return FMLPaths.CONFIGDIR.get().resolve("customsoul").resolve("config.json");
    }

    private static String text(String value, String fallback) {
        return value == null ? fallback : value;
    }

    /** For timeouts and counts that must be above zero. */
    private static int positive(int value, int fallback) {
        return value > 0 ? value : fallback;
    }

    private static int notNegative(int value, int fallback) {
        return value >= 0 ? value : fallback;
    }

    public static final class Data {
        public SkillSettings skill = new SkillSettings();
        public Memory memory = new Memory();
        public Context context = new Context();
        public Privacy privacy = new Privacy();
        public Dialogue dialogue = new Dialogue();
        public Voice voice = new Voice();
        public ResourceSettings resource = new ResourceSettings();
        public Search search = new Search();
        public Ui ui = new Ui();
        public Feeding feeding = new Feeding();
        public AvatarSettings avatar = new AvatarSettings();

        /** A section that is missing from the file (or null in it) gets its defaults. */
        private void repair() {
            skill = skill == null ? new SkillSettings() : skill;
            memory = memory == null ? new Memory() : memory;
            context = context == null ? new Context() : context;
            privacy = privacy == null ? new Privacy() : privacy;
            dialogue = dialogue == null ? new Dialogue() : dialogue;
            voice = voice == null ? new Voice() : voice;
            resource = resource == null ? new ResourceSettings() : resource;
            search = search == null ? new Search() : search;
            ui = ui == null ? new Ui() : ui;
            feeding = feeding == null ? new Feeding() : feeding;
            avatar = avatar == null ? new AvatarSettings() : avatar;
            skill.repair();
            context.repair();
            dialogue.repair();
            voice.repair();
            resource.repair();
            search.repair();
            avatar.repair();
        }
    }

    public static final class SkillSettings {
        public boolean gotoEnabled = true;
        public boolean crossDimensionEnabled = true;
        public Build build = new Build();

        private void repair() {
            build = build == null ? new Build() : build;
        }
    }

    public static final class Build {
        public boolean enabled = true;
        /** The build command and the skill's schema both stop at 48 blocks a side. */
        public int maxSideLength = 48;
        public int maxBlocks = 20000;
        public int blocksPerTick = 32;
        public boolean overwriteExisting = false;
        public boolean persistAcrossRestart = true;
        public boolean allowMultiplayer = false;
        /** 0 shows no preview. */
        public int ghostPreviewTicks = 60;
    }

    public static final class Memory {
        public boolean enabled = true;
        public boolean autoWrite = true;
        /** 0 or less retrieves nothing. */
        public int retrieveTopN = 5;
        public int decayDays = 30;
        /** 0 means no throttle. */
        public int autoWriteMinIntervalSeconds = 300;
    }

    public static final class Context {
        public boolean gameStateEnabled = true;
        public boolean remindersEnabled = true;
        public boolean proactiveRemarksEnabled = true;
        /** Used as a Stream limit, so it must not be negative; 0 lists no items. */
        public int inventoryMaxTypes = 12;

        private void repair() {
            inventoryMaxTypes = notNegative(inventoryMaxTypes, new Context().inventoryMaxTypes);
        }
    }

    public static final class Privacy {
        public boolean conversationLogEnabled = false;
        public boolean conversationLogIncludeReplies = true;
        public boolean diagnosticsIncludePrivacyStatusOnly = true;
        /** The log store clamps this to 100..20000 itself. */
        public int conversationLogMaxEntries = 2000;
    }

    public static final class Dialogue {
        /** A ChatProvider id; unknown ids are read as the cloud provider. */
        public String provider = ChatProvider.CLOUD.id();
        /** Keyed by ChatProvider id. Only an entry with a base URL and a model becomes a route. */
        public Map<String, Endpoint> endpoints = new ConcurrentSkipListMap<>();
        /** The offline brain needs no key, so a new player can talk right away. */
        public boolean offlineEnabled = true;
        public int maxToolRounds = 3;
        public int requestTimeoutSeconds = 60;

        /**
         * Returns the stored endpoint of the provider, creating it with the provider's default base
         * URL and model when there is none.
         */
        public Endpoint endpoint(String providerId) {
            ChatProvider chat = ChatProvider.byId(providerId);
            return endpoints.computeIfAbsent(chat.id(), id -> {
                Endpoint created = new Endpoint();
                created.baseUrl = chat.defaultBaseUrl();
                created.apiKey = "";
                created.model = chat.defaultModel();
                return created;
            });
        }

        private void repair() {
            provider = text(provider, ChatProvider.CLOUD.id());
            // Gson fills the map with a plain map and may leave null entries; they are dropped.
            Map<String, Endpoint> stored = new ConcurrentSkipListMap<>();
            if (endpoints != null) {
                endpoints.forEach((id, endpoint) -> {
                    if (id != null && endpoint != null) {
                        endpoint.repair();
                        stored.put(id, endpoint);
                    }
                });
            }
            endpoints = stored;
            requestTimeoutSeconds = positive(requestTimeoutSeconds, new Dialogue().requestTimeoutSeconds);
        }
    }

    public static final class Endpoint {
        public String baseUrl = "";
        public String apiKey = "";
        public String model = "";

        private void repair() {
            baseUrl = text(baseUrl, "");
            apiKey = text(apiKey, "");
            model = text(model, "");
        }
    }

    public static final class Voice {
        public boolean inputEnabled = false;
        public boolean ttsEnabled = false;
        /** A VoiceProvider id. */
        public String provider = VoiceProvider.OPENAI.id();
        /** API base such as https://api.openai.com/v1; blank uses the preset's endpoints. */
        public String baseUrl = "";
        /** Full speech URL; blank derives it from baseUrl or the preset. */
        public String ttsUrl = "";
        public String apiKey = "";
        public String sttModel = VoiceProvider.OPENAI.sttModel();
        /** Blank lets the service detect the language. */
        public String sttLanguage = "";
        public String ttsModel = VoiceProvider.OPENAI.ttsModel();
        public String ttsVoice = VoiceProvider.OPENAI.ttsVoice();
        public int maxRecordingSeconds = 30;
        public int requestTimeoutSeconds = 60;

        public VoiceProvider preset() {
            return VoiceProvider.byId(provider);
        }

        /**
         * The transcription URL: from baseUrl when set, e.g. https://api.openai.com/v1 gives
         * https://api.openai.com/v1/audio/transcriptions, otherwise the preset's (may be blank).
         */
        public String sttEndpoint() {
            String base = clean(baseUrl);
            return base.isEmpty() ? preset().sttEndpoint() : apiRoot(base) + "/audio/transcriptions";
        }

        /**
         * The speech URL: ttsUrl when set, else derived from baseUrl for presets that use the
         * OpenAI request format, else the preset's (may be blank).
         */
        public String ttsEndpoint() {
            String tts = clean(ttsUrl);
            if (!tts.isEmpty()) {
                return tts;
            }
            String base = clean(baseUrl);
            if (!base.isEmpty() && preset().ttsStyle() == VoiceProvider.TtsStyle.OPENAI) {
                return apiRoot(base) + "/audio/speech";
            }
            return preset().ttsEndpoint();
        }

        public String effectiveSttModel() {
            return clean(sttModel).isEmpty() ? preset().sttModel() : clean(sttModel);
        }

        public String effectiveTtsModel() {
            return clean(ttsModel).isEmpty() ? preset().ttsModel() : clean(ttsModel);
        }

        public String effectiveTtsVoice() {
            return clean(ttsVoice).isEmpty() ? preset().ttsVoice() : clean(ttsVoice);
        }

        /** Drops trailing slashes and a trailing speech or transcription path from a URL. */
        private static String apiRoot(String url) {
            String root = url;
            while (root.endsWith("/")) {
                root = root.substring(0, root.length() - 1);
            }
            for (String suffix : new String[]{"/audio/transcriptions", "/audio/speech"}) {
                if (root.endsWith(suffix)) {
                    return root.substring(0, root.length() - suffix.length());
                }
            }
            return root;
        }

        private static String clean(String value) {
            return value == null ? "" : value.strip();
        }

        private void repair() {
            provider = text(provider, new Voice().provider);
            baseUrl = text(baseUrl, "");
            ttsUrl = text(ttsUrl, "");
            apiKey = text(apiKey, "");
            sttModel = text(sttModel, "");
            sttLanguage = text(sttLanguage, "");
            ttsModel = text(ttsModel, "");
            ttsVoice = text(ttsVoice, "");
        }
    }

    public static final class ResourceSettings {
        /** The cloud service's https origin; there is no built-in one, so it starts blank. */
        public String cloudBaseUrl = "";
        /** The cloud account key. */
        public String apiKey = "";
        public String uploadPageUrl = "";
        public String privacyPageUrl = "";
        /** Paths on the cloud origin, next to the /api/v1/resources/<id>/download fallback. */
        public String characterListPath = "/api/v1/resources?type=character";
        public String skillPackListPath = "/api/v1/resources?type=skill_pack";
        public int timeoutSeconds = 30;

        private void repair() {
            ResourceSettings defaults = new ResourceSettings();
            cloudBaseUrl = text(cloudBaseUrl, "");
            apiKey = text(apiKey, "");
            uploadPageUrl = text(uploadPageUrl, "");
            privacyPageUrl = text(privacyPageUrl, "");
            characterListPath = text(characterListPath, defaults.characterListPath);
            skillPackListPath = text(skillPackListPath, defaults.skillPackListPath);
            timeoutSeconds = positive(timeoutSeconds, defaults.timeoutSeconds);
        }
    }

    public static final class Search {
        public boolean enabled = true;
        /** A MediaWiki api.php URL, or any URL with a {query} placeholder. */
        public String endpoint = "https://en.wikipedia.org/w/api.php";
        /** The search skill clamps this to 1..8. */
        public int maxResults = 5;
        public int timeoutSeconds = 15;

        private void repair() {
            Search defaults = new Search();
            endpoint = text(endpoint, "").isBlank() ? defaults.endpoint : endpoint;
            timeoutSeconds = positive(timeoutSeconds, defaults.timeoutSeconds);
        }
    }

    public static final class Ui {
        public int windowOpacityPercent = 88;
        public int scrimOpacityPercent = 25;
        public boolean replyOverheadOnly = false;
        public boolean immersiveChat = false;
        public int bubbleSeconds = 8;
    }

    public static final class Feeding {
        public boolean enabled = true;
        public boolean growthEnabled = true;
        public int cooldownSeconds = 30;
    }

    public static final class AvatarSettings {
        /** Used as a Stream limit, so it must not be negative; 0 renders none. */
        public int maxAgentsRendered = 8;
        public boolean danceCameraTrackPosition = true;

        private void repair() {
            maxAgentsRendered = notNegative(maxAgentsRendered, new AvatarSettings().maxAgentsRendered);
        }
    }
}
