// Stand-in for the host (net.minecraft.client.gui.components.Button), written for this project; not the real host code.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import java.util.function.Supplier;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

public class Button extends AbstractButton {
    protected Button() {
    }

    public Button(int p0, int p1, int p2, int p3, Component p4, Button.OnPress p5, Button.CreateNarration p6) {
    }

    public static final Button.CreateNarration f_252438_ = null;

    protected void m_87963_(GuiGraphics p0, int p1, int p2, float p3) {
    }

    public interface CreateNarration {
        MutableComponent createNarrationMessage(Supplier<MutableComponent> defaultNarration);
    }

    public interface OnPress {
        void onPress(Button button);
    }
}
