// Stand-in for the host (net.minecraft.client.KeyMapping), written for this project; not the real host code.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

public class KeyMapping {
    protected KeyMapping() {
    }

    public KeyMapping(String p0, InputConstants.Type p1, int p2, String p3) {
    }

    public InputConstants.Key getKey() {
        return null;
    }

    public boolean m_90857_() {
        return false;
    }

    public String m_90858_() {
        return null;
    }

    public String m_90860_() {
        return null;
    }

    public boolean m_90862_() {
        return false;
    }
}
