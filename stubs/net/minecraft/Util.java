// Stand-in for the host (net.minecraft.Util), written for this project; not the real host code.
package net.minecraft;

import java.net.URI;
import java.util.Locale;

public class Util {
    protected Util() {
    }

    /** getPlatform(), from the os.name property. */
    public static Util.OS m_137581_() {
        String name = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);
        if (name.contains("win")) {
            return OS.WINDOWS;
        }
        if (name.contains("mac")) {
            return OS.OSX;
        }
        if (name.contains("solaris") || name.contains("sunos")) {
            return OS.SOLARIS;
        }
        if (name.contains("linux") || name.contains("unix")) {
            return OS.LINUX;
        }
        return OS.UNKNOWN;
    }

    public enum OS {
        LINUX, SOLARIS, WINDOWS, OSX, UNKNOWN;

        /** openUri(uri): the stand-in has no desktop, so the request is printed instead. */
        public void m_137648_(URI uri) {
            System.out.println("[open-uri] " + uri);
        }
    }
}
