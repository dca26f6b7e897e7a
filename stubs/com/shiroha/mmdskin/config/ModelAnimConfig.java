// Stand-in for the host (com.shiroha.mmdskin.config.ModelAnimConfig), written for this project; not the real host code.
package com.shiroha.mmdskin.config;

import java.util.Map;

public class ModelAnimConfig {
    protected ModelAnimConfig() {
    }

    public static Map<String,String> getMapping(String p0) {
        return null;
    }

    public static void saveMapping(String p0, Map<String,String> p1) {
    }
}
