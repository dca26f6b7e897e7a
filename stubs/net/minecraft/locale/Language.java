// Stand-in for the host (net.minecraft.locale.Language), written for this project; not the real host code.
package net.minecraft.locale;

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
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import org.slf4j.Logger;

/**
 * English only: every assets/<namespace>/lang/en_us.json found on the classpath (directories and
 * jars) is merged into one table, loaded on first use.
 */
public abstract class Language {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final String FILE = "lang/en_us.json";
    private static Language instance;

    private final Map<String, String> entries;

    protected Language() {
        this(Map.of());
    }

    private Language(Map<String, String> entries) {
        this.entries = entries;
    }

    /** getInstance() */
    public static synchronized Language m_128107_() {
        // Unlike the game, whose table holds one chosen language and can be replaced at run time,
        // this stub builds English once and never replaces it. It uses fixed texts plus every
        // namespace's en_us.json on the classpath.
        if (instance == null) {
            instance = new Language(Collections.unmodifiableMap(loadEnglish())) {
            };
        }
        return instance;
    }

    /** has(key) */
    public boolean m_6722_(String key) {
        return entries.containsKey(key);
    }

    /** getOrDefault(key): the text, or the key itself when missing. */
    public String m_6834_(String key) {
        return m_118919_(key, key);
    }

    /** getOrDefault(key, fallback) */
    public String m_118919_(String key, String fallback) {
        return entries.getOrDefault(key, fallback);
    }

    private static Map<String, String> loadEnglish() {
        Map<String, String> entries = new HashMap<>();
        // The few texts of the game's own language file that the mod's screens (the Controls screen
        // and the key-conflict list among them) and the stand-in's mobs use.
        entries.put("gui.save", "Save");
        // These fixed texts stand in for the game's own language file. A file on the classpath
        // with the same key overwrites them, because files are read after this.
        entries.put("gui.cancel", "Cancel");
        entries.put("gui.done", "Done");
        entries.put("options.on", "ON");
        entries.put("options.off", "OFF");
        entries.put("controls.title", "Controls");
        entries.put("key.forward", "Walk Forwards");
        entries.put("key.left", "Strafe Left");
        entries.put("key.back", "Walk Backwards");
        entries.put("key.right", "Strafe Right");
        entries.put("key.jump", "Jump");
        entries.put("key.sneak", "Sneak");
        entries.put("key.inventory", "Open/Close Inventory");
        entries.put("key.drop", "Drop Selected Item");
        entries.put("key.swapOffhand", "Swap Item With Offhand");
        entries.put("key.chat", "Open Chat");
        entries.put("key.playerlist", "List Players");
        entries.put("key.command", "Open Command");
        entries.put("key.togglePerspective", "Toggle Perspective");
        entries.put("key.screenshot", "Take Screenshot");
        entries.put("key.advancements", "Advancements");
        entries.put("entity.minecraft.zombie", "Zombie");
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) {
            loader = Language.class.getClassLoader();
        }
        Set<String> seenJars = new HashSet<>();
        try {
            // Directory roots (and jars that list their directories) show up as "assets";
            // other jars are reached through their manifest.
            for (String anchor : new String[] {"assets", "META-INF/MANIFEST.MF"}) {
                Enumeration<URL> urls = loader.getResources(anchor);
                while (urls.hasMoreElements()) {
                    URL url = urls.nextElement();
                    if ("file".equals(url.getProtocol()) && anchor.equals("assets")) {
                        loadDirectory(Paths.get(url.toURI()), entries);
                    } else if ("jar".equals(url.getProtocol())) {
                        JarURLConnection connection = (JarURLConnection) url.openConnection();
                        connection.setUseCaches(false);
                        if (seenJars.add(connection.getJarFileURL().toString())) {
                            try (JarFile jar = connection.getJarFile()) {
                                loadJar(jar, entries);
                            }
                        }
                    }
                }
            }
        } catch (IOException | URISyntaxException exception) {
            LOGGER.warn("Could not list language files: {}", exception.toString());
        }
        return entries;
    }

    private static void loadDirectory(Path assets, Map<String, String> entries) throws IOException {
        try (DirectoryStream<Path> namespaces = Files.newDirectoryStream(assets, Files::isDirectory)) {
            for (Path namespace : namespaces) {
                Path file = namespace.resolve(FILE);
                if (Files.isRegularFile(file)) {
                    try (InputStream input = Files.newInputStream(file)) {
                        read(input, file.toString(), entries);
                    }
                }
            }
        }
    }

    private static void loadJar(JarFile jar, Map<String, String> entries) throws IOException {
        Enumeration<JarEntry> items = jar.entries();
        while (items.hasMoreElements()) {
            JarEntry item = items.nextElement();
            String name = item.getName();
            if (name.startsWith("assets/") && name.endsWith("/" + FILE)
                    && name.indexOf('/', "assets/".length()) == name.length() - FILE.length() - 1) {
                try (InputStream input = jar.getInputStream(item)) {
                    read(input, jar.getName() + "!/" + name, entries);
                }
            }
        }
    }

    private static void read(InputStream input, String source, Map<String, String> entries) {
        try (Reader reader = new InputStreamReader(input, StandardCharsets.UTF_8)) {
            JsonObject object = JsonParser.parseReader(reader).getAsJsonObject();
            for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
                // Values are kept as written, while the game rewrites number format codes such as
                // %d or %.1f in each value to %s.
                entries.put(entry.getKey(), entry.getValue().getAsString());
            }
        } catch (Exception exception) {
            LOGGER.warn("Could not read language file {}: {}", source, exception.toString());
        }
    }
}
