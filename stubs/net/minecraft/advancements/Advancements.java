// Stand-in for the host's advancement loading and per-player progress (no such class in the host), written for this project; not the real host code.
package net.minecraft.advancements;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;
import net.minecraft.advancements.critereon.AbstractCriterionTriggerInstance;
import net.minecraft.advancements.critereon.DeserializationContext;
import net.minecraft.advancements.critereon.SimpleCriterionTrigger;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import org.slf4j.Logger;

/**
 * Every data/<namespace>/advancements/<path>.json on the classpath (directories and jars), read on
 * the first trigger. A player earns an advancement, once, when one of its criteria is completed;
 * the console then shows "[advancement] <title>". Progress lives in memory, per player UUID.
 */
public final class Advancements {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final String ROOT = "data";
    private static final String FOLDER = "advancements";

    private static Map<ResourceLocation, Advancement> loaded;
    /**
     * Earned ids are kept only in this map and are lost when the JVM ends; Minecraft instead saves
     * each player's progress to a JSON file in the world's advancements folder.
     */
    private static final Map<UUID, Set<ResourceLocation>> EARNED = new HashMap<>();

    private Advancements() {
    }

    /** Stand-in helper: the ids of the advancements player has earned, in the order earned. */
    public static synchronized Set<ResourceLocation> earned(UUID player) {
        return Collections.unmodifiableSet(new LinkedHashSet<>(EARNED.getOrDefault(player, Set.of())));
    }

    /** Stand-in helper: what SimpleCriterionTrigger.m_66234_ does. */
    public static synchronized <T extends AbstractCriterionTriggerInstance> void trigger(SimpleCriterionTrigger<T> trigger,
            ServerPlayer player, Predicate<T> test) {
        if (player == null) {
            return;
        }
        if (loaded == null) {
            // The files are read only once, on the first trigger, so files added afterwards are
            // never seen; Minecraft reads advancements again whenever data packs are reloaded.
            loaded = load();
        }
        Set<ResourceLocation> earned = EARNED.computeIfAbsent(player.m_20148_(), uuid -> new LinkedHashSet<>());
        for (Advancement advancement : loaded.values()) {
            if (earned.contains(advancement.id)) {
                continue;
            }
            for (Criterion criterion : advancement.criteria) {
                if (!criterion.trigger.equals(trigger.m_7295_())) {
                    continue;
                }
                @SuppressWarnings("unchecked")
                T instance = (T) criterion.instance(trigger);
                // One passing criterion earns the whole advancement here; Minecraft by default
                // requires every criterion to be completed, and it honours a "requirements" field,
                // which this stub ignores.
                if (test.test(instance)) {
                    earned.add(advancement.id);
                    // The title only goes to standard output; Minecraft instead shows a toast to
                    // the player and, when the advancement says so, announces it in chat.
                    System.out.println("[advancement] " + advancement.title);
                    break;
                }
            }
        }
    }

    private static Map<ResourceLocation, Advancement> load() {
        Map<ResourceLocation, Advancement> result = new LinkedHashMap<>();
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) {
            loader = Advancements.class.getClassLoader();
        }
        try {
            Enumeration<URL> roots = loader.getResources(ROOT);
            while (roots.hasMoreElements()) {
                URL url = roots.nextElement();
                if ("file".equals(url.getProtocol())) {
                    loadDirectory(Paths.get(url.toURI()), result);
                } else if ("jar".equals(url.getProtocol())) {
                    JarURLConnection connection = (JarURLConnection) url.openConnection();
                    connection.setUseCaches(false);
                    try (JarFile jar = connection.getJarFile()) {
                        loadJar(jar, result);
                    }
                }
            }
        } catch (IOException | URISyntaxException exception) {
            LOGGER.warn("Could not list advancement files: {}", exception.toString());
        }
        return result;
    }

    private static void loadDirectory(Path data, Map<ResourceLocation, Advancement> result) throws IOException {
        try (Stream<Path> namespaces = Files.list(data)) {
            for (Path namespace : (Iterable<Path>) namespaces::iterator) {
                Path folder = namespace.resolve(FOLDER);
                if (!Files.isDirectory(folder)) {
                    continue;
                }
                List<Path> files;
                try (Stream<Path> walk = Files.walk(folder)) {
                    files = walk.filter(file -> file.toString().endsWith(".json") && Files.isRegularFile(file)).sorted().toList();
                }
                for (Path file : files) {
                    String path = folder.relativize(file).toString().replace('\\', '/');
                    ResourceLocation id = ResourceLocation.fromNamespaceAndPath(namespace.getFileName().toString(),
                            path.substring(0, path.length() - ".json".length()));
                    try (InputStream input = Files.newInputStream(file)) {
                        read(id, input, file.toString(), result);
                    }
                }
            }
        }
    }

    private static void loadJar(JarFile jar, Map<ResourceLocation, Advancement> result) throws IOException {
        Enumeration<JarEntry> items = jar.entries();
        while (items.hasMoreElements()) {
            JarEntry item = items.nextElement();
            String[] parts = item.getName().split("/", 4);
            if (parts.length == 4 && parts[0].equals(ROOT) && parts[2].equals(FOLDER) && parts[3].endsWith(".json")) {
                ResourceLocation id = ResourceLocation.fromNamespaceAndPath(parts[1],
                        parts[3].substring(0, parts[3].length() - ".json".length()));
                try (InputStream input = jar.getInputStream(item)) {
                    read(id, input, jar.getName() + "!/" + item.getName(), result);
                }
            }
        }
    }

    private static void read(ResourceLocation id, InputStream input, String source, Map<ResourceLocation, Advancement> result) {
        if (result.containsKey(id)) {
            return;
        }
        try (Reader reader = new InputStreamReader(input, StandardCharsets.UTF_8)) {
            JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
            JsonObject display = json.has("display") ? json.getAsJsonObject("display") : new JsonObject();
            String title = display.has("title") ? text(display.get("title")) : id.toString();
            List<Criterion> criteria = new ArrayList<>();
            for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject("criteria").entrySet()) {
                JsonObject criterion = entry.getValue().getAsJsonObject();
                JsonObject conditions = criterion.has("conditions") ? criterion.getAsJsonObject("conditions") : new JsonObject();
                criteria.add(new Criterion(new ResourceLocation(criterion.get("trigger").getAsString()), conditions));
            }
            result.put(id, new Advancement(id, title, criteria));
        } catch (Exception exception) {
            LOGGER.warn("Could not read advancement {} from {}: {}", id, source, exception.toString());
        }
    }

    /** A text component in JSON: a plain string, {"text": ...} or {"translate": key}. */
    private static String text(JsonElement json) {
        if (json.isJsonObject()) {
            JsonObject object = json.getAsJsonObject();
            if (object.has("translate")) {
                return Component.m_237115_(object.get("translate").getAsString()).getString();
            }
            return object.has("text") ? object.get("text").getAsString() : "";
        }
        return json.getAsString();
    }

    private static final class Advancement {
        private final ResourceLocation id;
        private final String title;
        private final List<Criterion> criteria;

        private Advancement(ResourceLocation id, String title, List<Criterion> criteria) {
            this.id = id;
            this.title = title;
            this.criteria = criteria;
        }
    }

    private static final class Criterion {
        private final ResourceLocation trigger;
        private final JsonObject conditions;
        private SimpleCriterionTrigger<?> parsedBy;
        private Object instance;

        private Criterion(ResourceLocation trigger, JsonObject conditions) {
            this.trigger = trigger;
            this.conditions = conditions;
        }

        /** The conditions as read by trigger, read once. */
        private Object instance(SimpleCriterionTrigger<?> by) {
            if (parsedBy != by) {
                instance = by.m_5868_(conditions, new DeserializationContext());
                parsedBy = by;
            }
            return instance;
        }
    }
}
