// Stand-in for the host (net.minecraft.client.KeyMapping), written for this project; not the real host code.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

/**
 * A named action bound to a key. A press counts one click, which m_90859_ (consumeClick) takes
 * back one at a time; m_90857_ (isDown) is true while the key is held.
 */
public class KeyMapping {
    private final String name;
    private final String category;
    private InputConstants.Key key;
    private boolean down;
    private int clickCount;

    public KeyMapping(String name, InputConstants.Type type, int keyCode, String category) {
        this.name = name;
        this.category = category;
        this.key = type.m_84895_(keyCode);
    }

    /** Forge getKey(): the key this mapping is bound to now. */
    public InputConstants.Key getKey() {
        return key;
    }

    /** isDown() */
    public boolean m_90857_() {
        return down;
    }

    /** getCategory() */
    public String m_90858_() {
        return category;
    }

    /** consumeClick(): true once per press not yet taken. */
    public boolean m_90859_() {
        if (clickCount == 0) {
            return false;
        }
        clickCount--;
        return true;
    }

    /** getName(): the translation key of the action. */
    public String m_90860_() {
        return name;
    }

    /** isUnbound() */
    public boolean m_90862_() {
        return key.equals(InputConstants.f_84822_);
    }

    /** Stand-in helper: the player presses the key (one click, held down until released). */
    public void press() {
        clickCount++;
        down = true;
    }

    /** Stand-in helper: the player lets the key go. */
    public void release() {
        down = false;
    }

    /** Stand-in helper: binds the mapping to another key, as the Controls screen does. */
    public void setKey(InputConstants.Key value) {
        key = value == null ? InputConstants.f_84822_ : value;
    }

    @Override
    public String toString() {
        return name + "=" + key;
    }
}
