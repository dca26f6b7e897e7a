// Stand-in for the host (net.minecraft.client.gui.GuiGraphics), written for this project; not the real host code.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/**
 * Draws nothing: records each text drawn (with its position and the widget drawing it, if any),
 * and keeps the scissor area. Text that starts outside the scissor area is clipped
 * away, as on screen.
 */
public class GuiGraphics {
    /** One text drawn: where, what, and by which widget (null for the screen itself). */
    public record Text(int x, int y, String text, AbstractWidget widget) {
    }

    private final List<Text> texts = new ArrayList<>();
    private int[] scissor;
    private AbstractWidget drawing;

    public GuiGraphics() {
    }

    /** drawString(font, text, x, y, color, shadow): returns the x after the text. */
    public int m_280056_(Font font, String text, int x, int y, int color, boolean shadow) {
        record(x, y, text);
        return x + font.m_92895_(text);
    }

    /** drawCenteredString(font, line, centerX, y, color) */
    public void m_280364_(Font font, FormattedCharSequence text, int x, int y, int color) {
        record(x - font.m_92895_(text.text()) / 2, y, text.text());
    }

    /** fill(x0, y0, x1, y1, color) */
    public void m_280509_(int x0, int y0, int x1, int y1, int color) {
    }

    /** enableScissor(x0, y0, x1, y1) */
    public void m_280588_(int x0, int y0, int x1, int y1) {
        scissor = new int[] {x0, y0, x1, y1};
    }

    /** drawString(font, component, x, y, color, shadow) */
    public int m_280614_(Font font, Component text, int x, int y, int color, boolean shadow) {
        return m_280056_(font, text.getString(), x, y, color, shadow);
    }

    /** disableScissor() */
    public void m_280618_() {
        scissor = null;
    }

    /** drawString(font, line, x, y, color, shadow) */
    public int m_280649_(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        return m_280056_(font, text.text(), x, y, color, shadow);
    }

    /** drawCenteredString(font, component, centerX, y, color) */
    public void m_280653_(Font font, Component text, int x, int y, int color) {
        String value = text.getString();
        record(x - font.m_92895_(value) / 2, y, value);
    }

    private void record(int x, int y, String text) {
        if (text == null || text.isEmpty()) {
            return;
        }
        if (scissor != null && (x < scissor[0] || y < scissor[1] || x >= scissor[2] || y >= scissor[3])) {
            return;
        }
        texts.add(new Text(x, y, text, drawing));
    }

    /** Stand-in helper: a widget starts (or, with null, stops) drawing itself. */
    public void drawing(AbstractWidget widget) {
        drawing = widget;
    }

    /** Stand-in helper: every text drawn, in order. */
    public List<Text> texts() {
        return texts;
    }
}
