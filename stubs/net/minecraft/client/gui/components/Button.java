// Stand-in for the host (net.minecraft.client.gui.components.Button), written for this project; not the real host code.
package net.minecraft.client.gui.components;

import java.util.function.Supplier;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/** A button whose press runs its OnPress. */
public class Button extends AbstractButton {
    /** DEFAULT_NARRATION */
    public static final Button.CreateNarration f_252438_ = Supplier::get;

    private final Button.OnPress onPress;

    protected Button() {
        this(0, 0, 0, 0, Component.m_237119_(), button -> {
        }, f_252438_);
    }

    /**
     * The narration argument is dropped in this stub, unlike the real Button, which keeps it to
     * build its narration message.
     */
    public Button(int x, int y, int width, int height, Component message, Button.OnPress onPress, Button.CreateNarration narration) {
        super(x, y, width, height, message);
        this.onPress = onPress;
    }

    @Override
    public void m_5691_() {
        onPress.onPress(this);
    }

    /** Draws the label centred. */
    @Override
    protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        Font font = Minecraft.m_91087_().f_91062_;
        // This stub draws only the label, with no button background, unlike the real button.
        graphics.m_280653_(font, m_6035_(), m_252754_() + m_5711_() / 2, m_252907_() + (m_93694_() - 8) / 2, f_93623_ ? 0xFFFFFF : 0xA0A0A0);
    }

    public interface CreateNarration {
        MutableComponent createNarrationMessage(Supplier<MutableComponent> defaultNarration);
    }

    public interface OnPress {
        void onPress(Button button);
    }
}
