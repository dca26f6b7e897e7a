// Stand-in for the host (net.minecraft.client.gui.screens.Screen), written for this project; not the real host code.
package net.minecraft.client.gui.screens;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;

public abstract class Screen {
    protected Screen() {
    }

    public Screen(Component p0) {
    }

    public Minecraft f_96541_;

    public int f_96543_;

    public int f_96544_;

    public Font f_96547_;

    public <T extends AbstractWidget> T m_142416_(T p0) {
        return null;
    }

    public void m_169413_() {
    }

    public void m_264313_(AbstractWidget p0) {
    }

    public boolean m_6050_(double p0, double p1, double p2) {
        return false;
    }

    public boolean m_7043_() {
        return false;
    }

    public void m_7379_() {
    }

    protected void m_7856_() {
    }

    public boolean m_7933_(int p0, int p1, int p2) {
        return false;
    }

    public void m_86600_() {
    }

    public void m_88315_(GuiGraphics p0, int p1, int p2, float p3) {
    }

    public static boolean m_96638_() {
        return false;
    }
}
