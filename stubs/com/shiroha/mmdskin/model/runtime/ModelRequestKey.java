// Stand-in for the host (com.shiroha.mmdskin.model.runtime.ModelRequestKey), written for this project; not the real host code.
package com.shiroha.mmdskin.model.runtime;

import net.minecraft.world.entity.Entity;

public class ModelRequestKey {
    protected ModelRequestKey() {
    }

    public static ModelRequestKey mob(Entity p0, String p1) {
        return null;
    }
}
