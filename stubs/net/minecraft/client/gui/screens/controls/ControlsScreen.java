// Stand-in for the host (net.minecraft.client.gui.screens.controls.ControlsScreen), written for this project; not the real host code.
package net.minecraft.client.gui.screens.controls;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Options;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** Lists every key mapping with its key; Done goes back to the screen it was opened from. */
public class ControlsScreen extends Screen {
    private final Screen lastScreen;
    private final Options options;

    protected ControlsScreen() {
        this(null, new Options());
    }

    public ControlsScreen(Screen lastScreen, Options options) {
        super(Component.m_237115_("controls.title"));
        this.lastScreen = lastScreen;
        this.options = options;
    }

    @Override
    protected void m_7856_() {
        m_142416_(new Button(f_96543_ / 2 - 100, f_96544_ - 27, 200, 20, Component.m_237115_("gui.done"),
                button -> m_7379_(), Button.f_252438_));
    }

    @Override
    public void m_7379_() {
        f_96541_.m_91152_(lastScreen);
    }

    /**
     * This stub writes every key mapping as a line of text. The real controls screen shows buttons
     * that lead to other settings screens instead of a list.
     */
    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.m_280653_(f_96547_, m_96636_(), f_96543_ / 2, 15, 0xFFFFFF);
        int y = 32;
        for (KeyMapping mapping : options.f_92059_) {
            graphics.m_280056_(f_96547_, Component.m_237115_(mapping.m_90860_()).getString() + ": "
                    + mapping.getKey().m_84875_().getString(), 20, y, 0xFFFFFF, false);
            y += 10;
        }
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }
}
