// Stand-in for the host (net.minecraft.client.gui.components.EditBox), written for this project; not the real host code.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    protected EditBox() {
    }

    public EditBox(Font p0, int p1, int p2, int p3, int p4, Component p5) {
    }

    public void m_257771_(Component p0) {
    }

    public void m_87963_(GuiGraphics p0, int p1, int p2, float p3) {
    }

    public void m_94144_(String p0) {
    }

    public String m_94155_() {
        return null;
    }

    public void m_94182_(boolean p0) {
    }

    public void m_94199_(int p0) {
    }
}
