// Stand-in for the host (net.minecraft.client.gui.GuiGraphics), written for this project; not the real host code.
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public class GuiGraphics {
    protected GuiGraphics() {
    }

    public int m_280056_(Font p0, String p1, int p2, int p3, int p4, boolean p5) {
        return 0;
    }

    public void m_280364_(Font p0, FormattedCharSequence p1, int p2, int p3, int p4) {
    }

    public void m_280509_(int p0, int p1, int p2, int p3, int p4) {
    }

    public void m_280588_(int p0, int p1, int p2, int p3) {
    }

    public int m_280614_(Font p0, Component p1, int p2, int p3, int p4, boolean p5) {
        return 0;
    }

    public void m_280618_() {
    }

    public int m_280649_(Font p0, FormattedCharSequence p1, int p2, int p3, int p4, boolean p5) {
        return 0;
    }

    public void m_280653_(Font p0, Component p1, int p2, int p3, int p4) {
    }
}
