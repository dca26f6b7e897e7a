// Stand-in for the host (com.mojang.blaze3d.platform.InputConstants), written for this project; not the real host code.
package com.mojang.blaze3d.platform;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.network.chat.Component;

/** Keyboard keys by GLFW key code; one Key object per code, so keys compare by identity too. */
public class InputConstants {
    protected InputConstants() {
    }

    /** UNKNOWN: the key of an unbound mapping. */
    public static final InputConstants.Key f_84822_ = InputConstants.Type.KEYSYM.m_84895_(-1);

    /** Stand-in helper: a key by its name, e.g. "v", "space", "enter", "f3", "up" or "key.keyboard.v"; UNKNOWN if none. */
    public static InputConstants.Key named(String name) {
        String wanted = name.toLowerCase(Locale.ROOT);
        if (wanted.startsWith("key.keyboard.")) {
            wanted = wanted.substring("key.keyboard.".length());
        }
        for (int code = 32; code <= 348; code++) {
            if (Key.nameOf(code).equalsIgnoreCase(wanted)) {
                return Type.KEYSYM.m_84895_(code);
            }
        }
        return f_84822_;
    }

    public static final class Key {
        private final Type type;
        private final int value;

        private Key(Type type, int value) {
            this.type = type;
            this.value = value;
        }

        /** getValue(): the GLFW key code, -1 for UNKNOWN. */
        public int m_84873_() {
            return value;
        }

        /** getDisplayName() */
        public Component m_84875_() {
            return Component.m_237113_(value == -1 ? "Not bound" : nameOf(value).length() == 1
                    ? nameOf(value).toUpperCase(Locale.ROOT) : capitalise(nameOf(value)));
        }

        @Override
        public String toString() {
            return "key.keyboard." + (value == -1 ? "unknown" : nameOf(value));
        }

        private static String capitalise(String name) {
            return Character.toUpperCase(name.charAt(0)) + name.substring(1).replace('.', ' ');
        }

        /** The key's short name, e.g. "v" for 86 and "enter" for 257; "" for codes without one. */
        static String nameOf(int code) {
            if (code >= 65 && code <= 90 || code >= 48 && code <= 57) {
                return String.valueOf((char) Character.toLowerCase(code));
            }
            if (code >= 290 && code <= 314) {
                return "f" + (code - 289);
            }
            return switch (code) {
                case 32 -> "space";
                case 39 -> "apostrophe";
                case 44 -> "comma";
                case 45 -> "minus";
                case 46 -> "period";
                case 47 -> "slash";
                case 59 -> "semicolon";
                case 61 -> "equal";
                case 91 -> "left.bracket";
                case 92 -> "backslash";
                case 93 -> "right.bracket";
                case 96 -> "grave.accent";
                case 256 -> "escape";
                case 257 -> "enter";
                case 258 -> "tab";
                case 259 -> "backspace";
                case 260 -> "insert";
                case 261 -> "delete";
                case 262 -> "right";
                case 263 -> "left";
                case 264 -> "down";
                case 265 -> "up";
                case 266 -> "page.up";
                case 267 -> "page.down";
                case 268 -> "home";
                case 269 -> "end";
                case 280 -> "caps.lock";
                case 335 -> "keypad.enter";
                case 340 -> "left.shift";
                case 341 -> "left.control";
                case 342 -> "left.alt";
                case 344 -> "right.shift";
                case 345 -> "right.control";
                case 346 -> "right.alt";
                default -> "";
            };
        }
    }

    public enum Type {
        KEYSYM;

        private final Map<Integer, Key> keys = new ConcurrentHashMap<>();

        /** getOrCreate(code) */
        public Key m_84895_(int code) {
            return keys.computeIfAbsent(code, value -> new Key(this, value));
        }
    }
}
