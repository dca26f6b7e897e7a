// Stand-in for the host (com.shiroha.mmdskin.render.bootstrap.ClientRenderRuntime), written for this project; not the real host code.
package com.shiroha.mmdskin.render.bootstrap;

import com.shiroha.mmdskin.asset.catalog.ModelCatalogEntry;
import com.shiroha.mmdskin.config.PathConstants;
import com.shiroha.mmdskin.model.runtime.ModelRequestKey;
import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** mmdskin's client runtime: the repository of loaded models. */
public class ClientRenderRuntime {
    private static final ClientRenderRuntime INSTANCE = new ClientRenderRuntime();

    private final ModelRepository repository = new ModelRepository();

    protected ClientRenderRuntime() {
    }

    public static ClientRenderRuntime get() {
        return INSTANCE;
    }

    public ClientRenderRuntime.ModelRepository modelRepository() {
        return repository;
    }

    /** A loaded model: its folder name and model file. */
    public record LoadedModel(String name, Path file) {
    }

    /** Loads a model folder on first request and keeps it until reloadAll; a folder without a model file gives null. */
    public static class ModelRepository {
        private final Map<String, LoadedModel> loaded = new ConcurrentHashMap<>();

        protected ModelRepository() {
        }

        public Object acquire(ModelRequestKey key) {
            LoadedModel model = loaded.get(key.modelName());
            if (model != null) {
                return model;
            }
            return ModelCatalogEntry.modelFile(PathConstants.getModelDir(key.modelName()).toPath())
                    .map(file -> loaded.computeIfAbsent(key.modelName(), name -> new LoadedModel(name, file)))
                    .orElse(null);
        }

        public void reloadAll() {
            loaded.clear();
        }
    }
}
