// Stand-in for the host (net.minecraft.client.gui.components.AbstractWidget), written for this project; not the real host code.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/** A rectangle on a screen with a message, which can be active (usable), visible, focused and hovered. */
public abstract class AbstractWidget {
    private int x;
    private int y;
    protected int width;
    protected int height;
    private Component message;
    private boolean focused;
    protected boolean isHovered;

    /** active */
    public boolean f_93623_ = true;

    /** visible */
    public boolean f_93624_ = true;

    protected AbstractWidget() {
        this(0, 0, 0, 0, Component.m_237119_());
    }

    protected AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    /** getX() */
    public int m_252754_() {
        return x;
    }

    /** getY() */
    public int m_252907_() {
        return y;
    }

    /** setTooltip(tooltip) */
    public void m_257544_(Tooltip value) {
    }

    /** isHovered() */
    public boolean m_274382_() {
        return isHovered;
    }

    /** getWidth() */
    public int m_5711_() {
        return width;
    }

    /** getMessage() */
    public Component m_6035_() {
        return message;
    }

    /** render(graphics, mouseX, mouseY, partialTick): draws the widget when it is visible. */
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        if (!f_93624_) {
            return;
        }
        isHovered = mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
        graphics.drawing(this);
        try {
            m_87963_(graphics, mouseX, mouseY, partialTick);
        } finally {
            graphics.drawing(null);
        }
    }

    /** renderWidget(graphics, mouseX, mouseY, partialTick) */
    protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
    }

    /** setMessage(message) */
    public void m_93666_(Component value) {
        message = value;
    }

    /** getHeight() */
    public int m_93694_() {
        return height;
    }

    /** isFocused() */
    public boolean m_93696_() {
        return focused;
    }

    /** setFocused(focused) */
    public void m_93692_(boolean value) {
        focused = value;
    }

    /** isActive() */
    public boolean m_142518_() {
        return f_93623_ && f_93624_;
    }

    /** mouseClicked(x, y, button): a left click inside an active, visible widget clicks it. */
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (!m_142518_() || button != 0 || mouseX < x || mouseY < y || mouseX >= x + width || mouseY >= y + height) {
            return false;
        }
        m_5716_(mouseX, mouseY);
        return true;
    }

    /** onClick(x, y) */
    public void m_5716_(double mouseX, double mouseY) {
    }

    /** keyPressed(keyCode, scanCode, modifiers) */
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        return false;
    }

    /** charTyped(character, modifiers) */
    public boolean m_5534_(char character, int modifiers) {
        return false;
    }
}
