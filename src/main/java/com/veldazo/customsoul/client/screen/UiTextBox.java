/*
 * Draws a text input whose card-style background and one-pixel outline are painted by this class
 * instead of the inherited frame. When the box is focused, the fill becomes the hover card color
 * and the outline becomes the faded accent. The inherited rendering then runs on top of these
 * layers.
 */
package com.veldazo.customsoul.client.screen;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;

// 统一样式的文本输入框。
// 关掉原版 EditBox 的边框与底板，在 x/y/width/height 自画卡片底板 + 聚焦时的强调色描边。
public class UiTextBox extends EditBox {
    /**
     * The frame is always drawn from these constructor values, so it does not follow any position
     * change made through the inherited widget.
     */
    private final int x;
    private final int y;
    private final int width;
    private final int height;

    public UiTextBox(int x, int y, int width, int height, Component hint) {
        super(Minecraft.m_91087_().f_91062_, x, y, width, height, hint);
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        // 关闭原版 EditBox 的背景与描边绘制，改为本类自画。
        m_94182_(false);
    }

    @Override
    public void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        int opacity = UiKit.opacity();
        boolean focused = m_93696_();

        // The fill is painted first so the four edge strips and the inherited content land above
        // it.
        graphics.m_280509_(x, y, x + width, y + height, focused ? UiTheme.cardHover(opacity) : UiTheme.card(opacity));
        // The focused outline keeps ACCENT's RGB at 70% of its alpha: 255 * 70 / 100 = 178.5,
        // which rounds to 179.
        int border = focused ? UiTheme.fade(UiTheme.ACCENT, 70) : UiTheme.border(opacity);
        // Four one-pixel strips: top, bottom, left, right. The side strips span the full height,
        // so corners are painted twice.
        graphics.m_280509_(x, y, x + width, y + 1, border);
        graphics.m_280509_(x, y + height - 1, x + width, y + height, border);
        graphics.m_280509_(x, y, x + 1, y + height, border);
        graphics.m_280509_(x + width - 1, y, x + width, y + height, border);

        // Runs last so whatever the inherited render draws sits above the self-drawn card.
        super.m_87963_(graphics, mouseX, mouseY, partialTick);
    }
}
