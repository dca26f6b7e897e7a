// Stand-in for the host (net.minecraft.client.gui.screens.Screen), written for this project; not the real host code.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;

/**
 * A screen: a title and the widgets its init adds. Keys and typed characters go to the focused
 * widget; a click goes to the widget under the mouse, which then takes the focus.
 */
public abstract class Screen {
    private static boolean shiftDown;

    private final Component title;
    private final List<AbstractWidget> widgets = new ArrayList<>();
    private AbstractWidget focused;

    /** minecraft */
    public Minecraft f_96541_;

    /** width */
    public int f_96543_;

    /** height */
    public int f_96544_;

    /** font */
    public Font f_96547_;

    protected Screen() {
        this(Component.m_237119_());
    }

    public Screen(Component title) {
        this.title = title;
    }

    /** getTitle() */
    public Component m_96636_() {
        return title;
    }

    /** Stand-in helper (the host's init(minecraft, width, height)): sizes the screen and runs its init. */
    public void init(Minecraft minecraft, int width, int height) {
        f_96541_ = minecraft;
        f_96547_ = minecraft.f_91062_;
        f_96543_ = width;
        f_96544_ = height;
        m_169413_();
        m_7856_();
    }

    /** addRenderableWidget(widget) */
    public <T extends AbstractWidget> T m_142416_(T widget) {
        widgets.add(widget);
        return widget;
    }

    /** clearWidgets() */
    public void m_169413_() {
        widgets.clear();
        setFocused(null);
    }

    /** setInitialFocus(widget) */
    public void m_264313_(AbstractWidget widget) {
        setFocused(widget);
    }

    /** Stand-in helper (the host's setFocused): moves the focus to the widget, or nowhere. */
    public void setFocused(AbstractWidget widget) {
        if (focused != null) {
            focused.m_93692_(false);
        }
        focused = widget;
        if (widget != null) {
            widget.m_93692_(true);
        }
    }

    /** Stand-in helper (the host's getFocused): the focused widget, or null. */
    public AbstractWidget focused() {
        return focused;
    }

    /** Stand-in helper: the screen's widgets, in the order they were added. */
    public List<AbstractWidget> widgets() {
        return List.copyOf(widgets);
    }

    /** mouseScrolled(x, y, delta): widgets do not scroll. */
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        return false;
    }

    /** mouseClicked(x, y, button): the first widget that takes the click gets the focus. */
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        for (AbstractWidget widget : List.copyOf(widgets)) {
            if (widget.m_6375_(mouseX, mouseY, button)) {
                if (f_96541_ == null || f_96541_.screen == this) {
                    setFocused(widget);
                }
                return true;
            }
        }
        return false;
    }

    /** isPauseScreen() */
    public boolean m_7043_() {
        return true;
    }

    /** shouldCloseOnEsc() */
    public boolean m_6913_() {
        return true;
    }

    /** onClose(): back to the game. */
    public void m_7379_() {
        f_96541_.m_91152_(null);
    }

    /** removed(): the screen was replaced or closed. */
    public void m_7861_() {
    }

    /** init() */
    protected void m_7856_() {
    }

    /** keyPressed(keyCode, scanCode, modifiers): Escape closes; other keys go to the focused widget. */
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (keyCode == 256 && m_6913_()) {
            m_7379_();
            return true;
        }
        return focused != null && focused.m_7933_(keyCode, scanCode, modifiers);
    }

    /** charTyped(character, modifiers): goes to the focused widget. */
    public boolean m_5534_(char character, int modifiers) {
        return focused != null && focused.m_5534_(character, modifiers);
    }

    /** tick() */
    public void m_86600_() {
    }

    /** render(graphics, mouseX, mouseY, partialTick): draws the widgets. */
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        for (AbstractWidget widget : List.copyOf(widgets)) {
            widget.m_88315_(graphics, mouseX, mouseY, partialTick);
        }
    }

    /** hasShiftDown() */
    public static boolean m_96638_() {
        return shiftDown;
    }

    /** Stand-in helper: holds or lets go of Shift. */
    public static void setShiftDown(boolean down) {
        shiftDown = down;
    }
}
