// Stand-in for the host (net.minecraft.client.gui.components.EditBox), written for this project; not the real host code.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/**
 * A one-line text box. Typing appends at the end (the cursor stays at the end); Backspace removes
 * the last character. The value never grows past the maximum length (32 unless set).
 */
public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private boolean bordered = true;
    private Component hint;

    protected EditBox() {
        this(new Font(), 0, 0, 0, 0, Component.m_237119_());
    }

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    /** setHint(hint): shown while the box is empty and not focused. */
    public void m_257771_(Component value) {
        hint = value;
    }

    /** Draws the part of the value that fits, or the hint. */
    @Override
    public void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        int inset = bordered ? 4 : 0;
        int textX = m_252754_() + inset;
        int textY = m_252907_() + (m_93694_() - 8) / 2;
        if (value.isEmpty()) {
            if (hint != null && !m_93696_()) {
                graphics.m_280614_(font, hint, textX, textY, 0x707070, false);
            }
            return;
        }
        graphics.m_280056_(font, font.m_92834_(value, m_5711_() - inset * 2), textX, textY, 0xE0E0E0, true);
    }

    /** setValue(text): cut to the maximum length. */
    public void m_94144_(String text) {
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
    }

    /** getValue() */
    public String m_94155_() {
        return value;
    }

    /** setBordered(bordered) */
    public void m_94182_(boolean value) {
        bordered = value;
    }

    /** setMaxLength(length): a longer value is cut. */
    public void m_94199_(int length) {
        maxLength = length;
        if (value.length() > length) {
            value = value.substring(0, length);
        }
    }

    /** insertText(text): appends as much of the text as the maximum length allows. */
    public void m_94164_(String text) {
        StringBuilder allowed = new StringBuilder();
        for (char character : text.toCharArray()) {
            if (allowedCharacter(character)) {
                allowed.append(character);
            }
        }
        int room = Math.max(0, maxLength - value.length());
        value = value + (allowed.length() > room ? allowed.substring(0, room) : allowed);
    }

    /** Stand-in helper: the hint, or null. */
    public Component hint() {
        return hint;
    }

    @Override
    public boolean m_5534_(char character, int modifiers) {
        if (!m_142518_() || !m_93696_() || !allowedCharacter(character)) {
            return false;
        }
        m_94164_(String.valueOf(character));
        return true;
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (!m_142518_() || !m_93696_()) {
            return false;
        }
        if (keyCode == 259) {
            if (!value.isEmpty()) {
                value = value.substring(0, value.length() - 1);
            }
            return true;
        }
        return false;
    }

    /** Click focuses the box (the screen does that); nothing else happens. */
    @Override
    public void m_5716_(double mouseX, double mouseY) {
    }

    private static boolean allowedCharacter(char character) {
        return character != '\u00a7' && character >= ' ' && character != 127;
    }
}
