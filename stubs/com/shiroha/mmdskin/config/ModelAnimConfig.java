// Stand-in for the host (com.shiroha.mmdskin.config.ModelAnimConfig), written for this project; not the real host code.
package com.shiroha.mmdskin.config;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

/** Which motion file plays in which animation slot (idle, walk, ...), per model; kept in the model folder. */
public class ModelAnimConfig {
    private static final String FILE = "animations.properties";

    protected ModelAnimConfig() {
    }

    /** The slots of the model; empty when none are saved. */
    public static Map<String, String> getMapping(String modelName) {
        Path file = PathConstants.getModelDir(modelName).toPath().resolve(FILE);
        Map<String, String> mapping = new TreeMap<>();
        if (!Files.isRegularFile(file)) {
            return mapping;
        }
        Properties properties = new Properties();
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            properties.load(reader);
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
        properties.stringPropertyNames().forEach(slot -> mapping.put(slot, properties.getProperty(slot)));
        return mapping;
    }

    public static void saveMapping(String modelName, Map<String, String> mapping) {
        Path file = PathConstants.getModelDir(modelName).toPath().resolve(FILE);
        Properties properties = new Properties();
        mapping.forEach(properties::setProperty);
        try (Writer writer = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
            properties.store(writer, "mmdskin animation slots");
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }
}
