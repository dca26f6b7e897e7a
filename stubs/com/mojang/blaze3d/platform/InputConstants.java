// Stand-in for the host (com.mojang.blaze3d.platform.InputConstants), written for this project; not the real host code.
package com.mojang.blaze3d.platform;

import net.minecraft.network.chat.Component;

public class InputConstants {
    protected InputConstants() {
    }

    public static final InputConstants.Key f_84822_ = null;

    public static final class Key {
        protected Key() {
        }

        public int m_84873_() {
            return 0;
        }

        public Component m_84875_() {
            return null;
        }
    }

    public enum Type {
        KEYSYM;
    }
}
