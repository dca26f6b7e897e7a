// Stand-in for the host (com.shiroha.mmdskin.render.bootstrap.ClientRenderRuntime), written for this project; not the real host code.
package com.shiroha.mmdskin.render.bootstrap;

import com.shiroha.mmdskin.model.runtime.ModelRequestKey;

public class ClientRenderRuntime {
    protected ClientRenderRuntime() {
    }

    public static ClientRenderRuntime get() {
        return null;
    }

    public ClientRenderRuntime.ModelRepository modelRepository() {
        return null;
    }

    public static class ModelRepository {
        protected ModelRepository() {
        }

        public Object acquire(ModelRequestKey p0) {
            return null;
        }

        public void reloadAll() {
        }
    }
}
