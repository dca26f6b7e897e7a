// Stand-in for the host (net.minecraftforge.fml.ModList), written for this project; not the real host code.
package net.minecraftforge.fml;

public class ModList {
    protected ModList() {
    }

    public static ModList get() {
        return null;
    }

    public boolean isLoaded(String p0) {
        return false;
    }
}
