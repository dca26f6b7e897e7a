/*
 * Paints a Minecraft button with flat fills instead of the vanilla texture, picking fills and text
 * colors from its Style and selected flag. Style, right value, selected flag and text supplier are
 * set through chained setters after construction. Builder covers only position, size and tooltip,
 * so callers chain those setters onto the result of build(). Each render reads the window opacity
 * from UiKit and fades colors when f_93623_ is false. ROW and VALUE draw a left label plus a
 * right-aligned value, and the other styles draw one centered label.
 */
package com.veldazo.customsoul.client.screen;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

/**
 * One button look for every agent panel: a button that paints itself in one of
 * several styles instead of using the vanilla button texture.
 */
public class UiButton extends Button {

    /** Paint treatment. DEFAULT is the neutral button; the rest are semantic. */
    public enum Style { DEFAULT, PRIMARY, GHOST, ROW, VALUE }

    private Style style = Style.DEFAULT;
    /**
     * Empty by default, so ROW and VALUE rendering measures a zero value width and draws only the
     * label.
     */
    private Component right = Component.m_237119_();
    private boolean selected;
    /**
     * When set, it is queried on every render and wins over right, so the value follows live state
     * without rebuilding the button.
     */
    private java.util.function.Supplier<Component> textSupplier;

    public UiButton(int x, int y, int width, int height, Component label, Button.OnPress onPress) {
        super(x, y, width, height, label, onPress, f_252438_);
    }

    public static Builder of(Component label, Button.OnPress onPress) {
        return new Builder(label, onPress);
    }

    public UiButton style(Style value) {
        this.style = value;
        return this;
    }

    /** A value drawn on the right edge, like a form row. */
    public UiButton right(Component value) {
        // Null becomes an empty component, so the render path can call getString on it without a
        // check.
        this.right = value == null ? Component.m_237119_() : value;
        return this;
    }

    /** Mark the button as selected. */
    public UiButton selected(boolean value) {
        this.selected = value;
        return this;
    }

    public UiButton setTextSupplier(java.util.function.Supplier<Component> supplier) {
        this.textSupplier = supplier;
        return this;
    }

    @Override
    protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        Font font = net.minecraft.client.Minecraft.m_91087_().f_91062_;
        int opacity = UiKit.opacity();
        int x = m_252754_();
        int y = m_252907_();
        int width = m_5711_();
        int height = m_93694_();
        // Hover only counts when both f_93623_ and f_93624_ are true, so inactive buttons never
        // light up.
        boolean hovered = m_274382_() && f_93623_ && f_93624_;

        switch (style) {
            // A solid accent fill, faded when inactive, with no border.
            case PRIMARY -> graphics.m_280509_(x, y, x + width, y + height,
                f_93623_ ? UiKit.ACCENT : UiTheme.fade(UiKit.ACCENT, 40));
            // GHOST and ROW paint nothing at rest. When selected they get a soft fill and a
            // two-pixel accent bar on the left, inset 2 pixels vertically for GHOST and 3 for ROW.
            case GHOST -> {
                if (selected) {
                    graphics.m_280509_(x, y, x + width, y + height, UiTheme.ACCENT_SOFT);
                    graphics.m_280509_(x, y + 2, x + 2, y + height - 2, UiKit.ACCENT);
                } else if (hovered) {
                    graphics.m_280509_(x, y, x + width, y + height, UiTheme.cardHover(opacity));
                }
            }
            case ROW -> {
                if (selected) {
                    graphics.m_280509_(x, y, x + width, y + height, UiTheme.ACCENT_SOFT);
                    graphics.m_280509_(x, y + 3, x + 2, y + height - 3, UiKit.ACCENT);
                } else if (hovered) {
                    graphics.m_280509_(x, y, x + width, y + height, UiTheme.cardHover(opacity));
                }
            }
            // DEFAULT and VALUE share this branch: a card fill that changes on hover, plus a
            // one-pixel border on all four edges.
            default -> {
                int border = UiTheme.border(opacity);
                graphics.m_280509_(x, y, x + width, y + height,
                    hovered ? UiTheme.cardHover(opacity) : UiTheme.card(opacity));
                graphics.m_280509_(x, y, x + width, y + 1, border);
                graphics.m_280509_(x, y + height - 1, x + width, y + height, border);
                graphics.m_280509_(x, y, x + 1, y + height, border);
                graphics.m_280509_(x + width - 1, y, x + width, y + height, border);
            }
        }

        int textColor = switch (style) {
            // Dark text for contrast on the bright PRIMARY fill.
            case PRIMARY -> 0xFF10131A;
            case ROW -> selected ? UiKit.TITLE : UiKit.LABEL;
            default -> UiKit.LABEL;
        };
        if (!f_93623_) textColor = UiTheme.fade(textColor, 45);
        // Centers 8-pixel-high text, e.g. a height of 20 gives textY = y + 6.
        int textY = y + (height - 8) / 2;

        Component label = m_6035_();
        // A text supplier overrides the fixed right value.
        Component value = textSupplier == null ? right : textSupplier.get();

        if (style == Style.ROW || style == Style.VALUE) {
            // The value is measured first so the label gets the rest: width 200 with a 30-pixel
            // value leaves 200 - 12 - 30 = 158 pixels for the label, and never less than 12.
            int valueWidth = value.getString().isEmpty() ? 0 : font.m_92852_(value);
            String text = UiKit.ellipsize(font, label.getString(), Math.max(12, width - 12 - valueWidth));
            graphics.m_280056_(font, text, x + 6, textY, textColor, false);
            if (valueWidth > 0) {
                int valueColor = style == Style.ROW ? UiKit.MUTED : UiKit.VALUE;
                if (!f_93623_) valueColor = UiTheme.fade(valueColor, 45);
                // Right-aligned with a 6-pixel inset to match the label's left inset.
                graphics.m_280614_(font, value, x + width - 6 - valueWidth, textY, valueColor, false);
            }
            // Returns so the centered-label path below is not drawn as well.
            return;
        }

        // Other styles center a single label with 4 pixels of padding on each side.
        String text = UiKit.ellipsize(font, label.getString(), width - 8);
        graphics.m_280056_(font, text, x + (width - font.m_92895_(text)) / 2, textY, textColor, false);
    }

    /**
     * Chainable placement for a {@link UiButton}; call {@link #build()} once at
     * the end. {@code width} defaults to 150 and {@code height} to 20.
     */
    public static final class Builder {
        private final Component label;
        private final Button.OnPress onPress;
        private int x;
        private int y;
        private int width = 150;
        private int height = 20;
        /**
         * Optional; build applies it only when one was set.
         */
        private net.minecraft.client.gui.components.Tooltip tooltip;

        private Builder(Component label, Button.OnPress onPress) {
            this.label = label;
            this.onPress = onPress;
        }

        public Builder pos(int x, int y) {
            this.x = x;
            this.y = y;
            return this;
        }

        public Builder size(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public Builder width(int value) {
            this.width = value;
            return this;
        }

        /** Place and size in one call (x, y, width, height). */
        public Builder bounds(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            return this;
        }

        public Builder tooltip(net.minecraft.client.gui.components.Tooltip tip) {
            this.tooltip = tip;
            return this;
        }

        /**
         * Style, right value and the other render options keep their defaults here and are set on
         * the returned button.
         */
        public UiButton build() {
            UiButton button = new UiButton(x, y, width, height, label, onPress);
            if (tooltip != null) button.m_257544_(tooltip);
            return button;
        }
    }
}
