// Stand-in for the host (com.shiroha.mmdskin.model.runtime.ModelRequestKey), written for this project; not the real host code.
package com.shiroha.mmdskin.model.runtime;

import net.minecraft.world.entity.Entity;

/** Asks for one model for one entity. */
public class ModelRequestKey {
    private final int entityId;
    private final String modelName;

    protected ModelRequestKey() {
        this(0, "");
    }

    private ModelRequestKey(int entityId, String modelName) {
        this.entityId = entityId;
        this.modelName = modelName;
    }

    /** mob(entity, modelName) */
    public static ModelRequestKey mob(Entity entity, String modelName) {
        return new ModelRequestKey(entity.m_19879_(), modelName);
    }

    /** Stand-in helper: the entity's id. */
    public int entityId() {
        return entityId;
    }

    /** Stand-in helper: the model folder name. */
    public String modelName() {
        return modelName;
    }
}
