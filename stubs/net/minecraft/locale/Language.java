// Stand-in for the host (net.minecraft.locale.Language), written for this project; not the real host code.
package net.minecraft.locale;

public abstract class Language {
    protected Language() {
    }

    public static Language m_128107_() {
        return null;
    }

    public boolean m_6722_(String p0) {
        return false;
    }
}
