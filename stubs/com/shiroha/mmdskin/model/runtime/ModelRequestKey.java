// Stand-in for the host (com.shiroha.mmdskin.model.runtime.ModelRequestKey), written for this project; not the real host code.
package com.shiroha.mmdskin.model.runtime;

import net.minecraft.world.entity.Entity;

/** Asks for one model for one entity. */
public class ModelRequestKey {
    private final String modelName;

    private ModelRequestKey(String modelName) {
        this.modelName = modelName;
    }

    /** mob(entity, modelName) */
    public static ModelRequestKey mob(Entity entity, String modelName) {
        return new ModelRequestKey(modelName);
    }

    /** Stand-in helper: the model folder name. */
    public String modelName() {
        return modelName;
    }
}
