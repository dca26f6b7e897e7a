// Stand-in for the host (net.minecraftforge.fml.ModList), written for this project; not the real host code.
package net.minecraftforge.fml;

import java.util.Set;

/**
 * Loaded mods: minecraft, forge and customsoul; mmdskin too when the system property
 * standin.mmdskin is true.
 */
public class ModList {
    private static final ModList INSTANCE = new ModList();
    private static final Set<String> LOADED = Set.of("minecraft", "forge", "customsoul");

    protected ModList() {
    }

    public static ModList get() {
        return INSTANCE;
    }

    public boolean isLoaded(String modId) {
        return LOADED.contains(modId) || "mmdskin".equals(modId) && Boolean.getBoolean("standin.mmdskin");
    }
}
