// Stand-in for the host (net.minecraft.client.gui.components.AbstractWidget), written for this project; not the real host code.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public abstract class AbstractWidget {
    protected AbstractWidget() {
    }

    public boolean f_93623_;

    public boolean f_93624_;

    public int m_252754_() {
        return 0;
    }

    public int m_252907_() {
        return 0;
    }

    public void m_257544_(Tooltip p0) {
    }

    public boolean m_274382_() {
        return false;
    }

    public int m_5711_() {
        return 0;
    }

    public Component m_6035_() {
        return null;
    }

    protected void m_87963_(GuiGraphics p0, int p1, int p2, float p3) {
    }

    public void m_93666_(Component p0) {
    }

    public int m_93694_() {
        return 0;
    }

    public boolean m_93696_() {
        return false;
    }
}
