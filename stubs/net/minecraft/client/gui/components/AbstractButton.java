// Stand-in for the host (net.minecraft.client.gui.components.AbstractButton), written for this project; not the real host code.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

/** A widget that is pressed by a click, or by Enter or Space while focused. */
public abstract class AbstractButton extends AbstractWidget {
    protected AbstractButton() {
    }

    protected AbstractButton(int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    /** onPress() */
    public abstract void m_5691_();

    @Override
    public void m_5716_(double mouseX, double mouseY) {
        m_5691_();
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (!m_142518_() || keyCode != 257 && keyCode != 32 && keyCode != 335) {
            return false;
        }
        m_5691_();
        return true;
    }
}
