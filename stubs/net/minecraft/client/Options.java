// Stand-in for the host (net.minecraft.client.Options), written for this project; not the real host code.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import java.util.Arrays;

/** The player's options: the key mappings (a few vanilla ones plus every registered one), camera type and field of view. */
public class Options {
    /** keyMappings */
    public KeyMapping[] f_92059_;

    private CameraType cameraType = CameraType.FIRST_PERSON;
    private int fov = 70;

    public Options() {
        f_92059_ = new KeyMapping[] {
                vanilla("key.forward", 87, "key.categories.movement"),
                vanilla("key.left", 65, "key.categories.movement"),
                vanilla("key.back", 83, "key.categories.movement"),
                vanilla("key.right", 68, "key.categories.movement"),
                vanilla("key.jump", 32, "key.categories.movement"),
                vanilla("key.sneak", 340, "key.categories.movement"),
                vanilla("key.inventory", 69, "key.categories.inventory"),
                vanilla("key.drop", 81, "key.categories.inventory"),
                vanilla("key.swapOffhand", 70, "key.categories.inventory"),
                vanilla("key.chat", 84, "key.categories.multiplayer"),
                vanilla("key.playerlist", 258, "key.categories.multiplayer"),
                vanilla("key.command", 47, "key.categories.multiplayer"),
                vanilla("key.togglePerspective", 294, "key.categories.misc"),
                vanilla("key.screenshot", 291, "key.categories.misc"),
                vanilla("key.advancements", 76, "key.categories.misc")
        };
    }

    private static KeyMapping vanilla(String name, int keyCode, String category) {
        return new KeyMapping(name, InputConstants.Type.KEYSYM, keyCode, category);
    }

    /** Stand-in helper (what Forge's key mapping registration does): appends a mapping whose name is not there yet. */
    public void addKeyMapping(KeyMapping mapping) {
        if (keyMapping(mapping.m_90860_()) != null) {
            return;
        }
        f_92059_ = Arrays.copyOf(f_92059_, f_92059_.length + 1);
        f_92059_[f_92059_.length - 1] = mapping;
    }

    /** Stand-in helper: the mapping with this name among the options' mappings, or null. */
    public KeyMapping keyMapping(String name) {
        for (KeyMapping mapping : f_92059_) {
            if (mapping != null && mapping.m_90860_().equals(name)) {
                return mapping;
            }
        }
        return null;
    }

    /** setCameraType(type) */
    public void m_92157_(CameraType type) {
        cameraType = type;
    }

    /** getCameraType() */
    public CameraType m_92176_() {
        return cameraType;
    }

    /** Stand-in helper: the configured field of view in degrees. */
    public int fov() {
        return fov;
    }
}
