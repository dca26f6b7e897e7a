// Stand-in for the host (net.minecraft.Util), written for this project; not the real host code.
package net.minecraft;

import java.net.URI;

public class Util {
    protected Util() {
    }

    public static Util.OS m_137581_() {
        return null;
    }

    public enum OS {
        ;

        public void m_137648_(URI p0) {
        }
    }
}
