package com.veldazo.customsoul.client.screen;

import com.veldazo.customsoul.config.CustomSoulConfig;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/**
 * The shared layout + component language for every agent panel.
 */
public final class UiKit {
    private UiKit() {}

    // ── Color roles, named by meaning rather than by hex.

    /** Section titles, the strongest text on a panel. */
    public static final int TITLE = 0xFFFFFFFF;
    /** Ordinary text: field labels, button labels, descriptions. */
    public static final int LABEL = 0xFFC9C9D2;
    /** Figures the player reads: coordinates, token counts, ping. */
    public static final int VALUE = 0xFFFFD479;
    /** Muted captions, hints, and anything explanatory. */
    public static final int MUTED = 0xFF9A9AA5;
    /** Least prominent text: units, helper detail. */
    public static final int FAINT = 0xFF6E6E7A;
    /** Accent for section titles and active controls. */
    public static final int ACCENT = 0xFF8FC7FF;
    /** Positive state: online, healthy. */
    public static final int OK = 0xFF7FE07F;
    /** Caution state. */
    public static final int WARN = 0xFFFFB454;
    /** Error and destructive state. */
    public static final int ERROR = 0xFFFF7B72;
    /** Selection highlight. */
    public static final int SELECTED = 0xFFFFD479;

    // ── Geometry.

    /**
     * Preferred panel width. The panel yields to the viewport, so a narrow
     * window shrinks it instead of clipping it.
     */
    private static final int PREFERRED_CONTENT_WIDTH = 520;
    /** Smallest panel width. */
    private static final int MIN_CONTENT_WIDTH = 120;
    private static final int FOOTER_HEIGHT = 30;

    /** Width reserved for a label column inside a {@link Layout}. */
    public static final int LABEL_COLUMN = 88;
    private static final int MIN_LABEL_COLUMN = 28;
    private static final int MIN_FIELD_WIDTH = 40;

    /** Widest label column inside a sub-column. */
    public static final int SUB_LABEL_COLUMN = 64;

    /**
     * The panel geometry a screen lays its body out against.
     *
     * <p>Returned by {@link #layout}; a screen asks for the slot it wants (a span
     * of full rows, a column of equal cells) instead of recomputing the inset and
     * the row advance each time.</p>
     */
    public record Layout(int width, int height, int panelWidth, int left, int top, int rowStep, int footerY, int contentBottom, boolean compact) {
        /** The widget width inside the panel. */
        public int contentWidth() {
            // There is no inner padding: widgets span the full panel width.
            return panelWidth;
        }

        /** The horizontal midline, for centered text and full-width spans. */
        public int centerX() {
            return left + panelWidth / 2;
        }

        /** The first body row. */
        public int listTop() {
            return top;
        }

        /** How many rows fit between {@link #listTop} and the content bottom. */
        public int listRows() {
            // E.g. contentBottom 258, top 40 and rowStep 24 give 218 / 24 = 9 rows, and at least 1
            // always.
            return Math.max(1, (contentBottom - top) / rowStep);
        }

        /** The width of one of {@code columns} equal cells in the body. */
        public int columnWidth(int columns) {
            // 4 px gutters between cells, never narrower than 20. E.g. a 520 px panel with 4
            // columns gives (520 - 12) / 4 = 127.
            return Math.max(20, (panelWidth - (columns - 1) * 4) / columns);
        }

        /** The x of {@code column} among {@code columns} equal cells. */
        public int columnX(int column, int columns) {
            // E.g. column 3 of 4 in a 520 panel starts at left + 3 × 131 = left + 393 and ends at
            // left + 520.
            return left + column * (columnWidth(columns) + 4);
        }

        /** A copy of this layout whose body starts {@code dy} lower. */
        public Layout body(int dy) {
            return new Layout(width, height, panelWidth, left, top + dy, rowStep, footerY, contentBottom, compact);
        }
    }

    public static Layout layout(int width, int height) {
        // width - 20 keeps a 10 px margin per side, clamped to [120, 520]. E.g. an 854 px window
        // gives 520 with left 167.
        int panelWidth = Math.min(PREFERRED_CONTENT_WIDTH, Math.max(MIN_CONTENT_WIDTH, width - 20));
        int left = (width - panelWidth) / 2;
        // E.g. height 480 puts the footer at 454 and contentBottom at 442; contentBottom never
        // drops below 60.
        int footerY = height - FOOTER_HEIGHT + 4;
        return new Layout(width, height, panelWidth, left, 40, 24, footerY, Math.max(60, footerY - 12), panelWidth < 420);
    }

    /**
     * A layout placed inside a caller-supplied content slot rather than
     * centered on the whole window.
     */
    public static Layout content(int windowWidth, int windowHeight, int left, int availableWidth, int top, int bottom) {
        // The slot is never narrower than 120 or shorter than 42, and the footer sits 20 px above
        // its bottom. Rows step 22 here against 24 in layout, and compact starts below 380 rather
        // than 420.
        int panelWidth = Math.max(MIN_CONTENT_WIDTH, availableWidth);
        int contentBottom = Math.max(top + 42, bottom);
        int footerY = contentBottom - 20;
        return new Layout(windowWidth, windowHeight, panelWidth, left, top, 22, footerY, contentBottom, panelWidth < 380);
    }

    public static int footerHeight() {
        return FOOTER_HEIGHT;
    }

    // ── Surfaces.
    // UiTheme is the color authority. These are thin wrappers so the painters
    // say *what* they are filling (scrim, window, card).

    /** Window opacity percent from the config. */
    public static int opacity() {
        // Read the config on every call so a change shows on the next frame.
        return CustomSoulConfig.get().ui.windowOpacityPercent;
    }

    public static int scrimOpacity() {
        return CustomSoulConfig.get().ui.scrimOpacityPercent;
    }

    /** A translucent backdrop behind the panel; skipped when its opacity is zero. */
    public static void scrim(GuiGraphics graphics) {
        int pct = scrimOpacity();
        // Zero or negative opacity draws nothing.
        if (pct <= 0) return;
        // Fill far past any screen size with the translucent scrim colour.
        graphics.m_280509_(0, 0, 10_000, 10_000, UiTheme.scrim(pct));
    }

    /** The panel body and its edges, so the surface and the frame never drift apart. */
    public static void window(GuiGraphics graphics, int x0, int y0, int x1, int y1) {
        // Fill and border share one opacity reading; only the top and bottom edges get a 1 px
        // border.
        int opacity = opacity();
        graphics.m_280509_(x0, y0, x1, y1, UiTheme.window(opacity));
        int border = UiTheme.border(opacity);
        graphics.m_280509_(x0, y0, x1, y0 + 1, border);
        graphics.m_280509_(x0, y1 - 1, x1, y1, border);
    }

    /** A quiet card fill drawn over the panel. */
    public static void card(GuiGraphics graphics, int x0, int y0, int x1, int y1) {
        graphics.m_280509_(x0, y0, x1, y1, UiTheme.card(opacity()));
    }

    // ── Type.

    /** A section title inside a page, with an accent tick ahead of it. */
    public static void section(GuiGraphics graphics, Font font, Layout layout, int y, Component text) {
        // A two-pixel accent tick ahead of the title.
        graphics.m_280509_(layout.left(), y + 3, layout.left() + 2, y + 9, ACCENT);
        graphics.m_280614_(font, text, layout.left() + 6, y + 2, ACCENT, false);
    }

    /**
     * A muted explanatory line, wrapped to the panel width. Returns the y below
     * the last line so a caller can stack the next block without hardcoding the
     * height of this one.
     */
    public static int hint(GuiGraphics graphics, Font font, Layout layout, int y, Component text) {
        java.util.List<net.minecraft.util.FormattedCharSequence> lines =
            font.m_92923_(text, layout.contentWidth());
        // Lines step 10 px. With no lines the returned y equals the input.
        int baseline = y;
        for (net.minecraft.util.FormattedCharSequence line : lines) {
            graphics.m_280649_(font, line, layout.left(), baseline, MUTED, false);
            baseline += 10;
        }
        return baseline;
    }

    /**
     * "No X yet", centered in the body with muted type, with an optional
     * wrapped subtitle below it.
     */
    public static void emptyState(GuiGraphics graphics, Font font, Layout layout, Component title, Component subtitle) {
        // Roughly the middle of the body rows, at least 8 px below the top. E.g. 9 rows × 24 / 2 -
        // 10 = 98.
        int y = layout.top() + Math.max(8, layout.listRows() * layout.rowStep() / 2 - 10);
        graphics.m_280653_(font, title, layout.centerX(), y, MUTED);
        if (subtitle != null) {
            // The subtitle starts 14 px below the title and wraps to the panel width in 10 px
            // steps.
            int baseline = y + 14;
            for (net.minecraft.util.FormattedCharSequence line : font.m_92923_(subtitle, layout.contentWidth())) {
                graphics.m_280364_(font, line, layout.centerX(), baseline, MUTED);
                baseline += 10;
            }
        }
    }

    // ── Widgets.

    /**
     * A two-state button: the label names the setting, the right-hand value
     * shows its state, and pressing it flips the value.
     */
    public static UiButton toggle(Layout layout, int x, int y, int width, String baseKey,
                                  java.util.function.BooleanSupplier getter, java.util.function.Consumer<Boolean> setter) {
        Component label = Component.m_237115_(baseKey);
        // A press flips whatever the getter reads at that moment, not a value captured when the
        // button was built.
        UiButton button = new UiButton(x, y, width, 20, label,
            pressed -> setter.accept(!getter.getAsBoolean()))
            .style(UiButton.Style.VALUE)
            .setTextSupplier(() -> toggleValue(getter.getAsBoolean()));
        // The tooltip repeats the label, which still reads in full when the button text is
        // ellipsized.
        button.m_257544_(net.minecraft.client.gui.components.Tooltip.m_257550_(label));
        return button;
    }

    private static Component toggleValue(boolean value) {
        return Component.m_237115_(value ? "options.on" : "options.off");
    }

    /**
     * A ranged setting as a cycle button: click steps to the next value and wraps,
     * shift-click steps back.
     */
    public static UiButton stepper(Layout layout, int x, int y, int width, String baseKey,
                                   java.util.function.IntSupplier getter, java.util.function.IntConsumer setter, int[] values) {
        Component label = Component.m_237115_(baseKey);
        UiButton button = new UiButton(x, y, width, 20, label, pressed -> {
            boolean back = net.minecraft.client.gui.screens.Screen.m_96638_();
            setter.accept(step(getter.getAsInt(), values, back ? -1 : 1));
        }).style(UiButton.Style.VALUE).setTextSupplier(() -> Component.m_237113_(formatStep(getter.getAsInt(), values)));
        button.m_257544_(net.minecraft.client.gui.components.Tooltip.m_257550_(
            Component.m_237115_(baseKey + ".hint")));
        return button;
    }

    /** The next entry in {@code values} after {@code current}, wrapping both ways. */
    public static int step(int current, int[] values, int direction) {
        // Null or empty values leave current unchanged.
        if (values == null || values.length == 0) return current;
        int index = 0;
        // The first match wins for duplicates. A current value missing from the list counts as
        // index 0, so stepping forward lands on values[1] and back on the last entry.
        for (int i = 0; i < values.length; i++) if (values[i] == current) { index = i; break; }
        index += direction;
        if (index < 0) index = values.length - 1;
        // Wraps both ways: with {1, 2, 4}, current 4 and direction +1 give 1.
        if (index >= values.length) index = 0;
        return values[index];
    }

    private static String formatStep(int current, int[] values) {
        // Only the last of at least two values gets a "+" mark: with {8, 16, 32}, current 32 shows
        // as "32+".
        if (values != null && values.length > 1 && current == values[values.length - 1]) {
            return current + "+";
        }
        return String.valueOf(current);
    }

    /** Truncate {@code text} to fit {@code maxWidth} pixels, adding an ellipsis. */
    public static String ellipsize(Font font, String text, int maxWidth) {
        if (text == null || text.isEmpty()) return "";
        if (font.m_92895_(text) <= maxWidth) return text;
        // The ellipsis width is taken off first. When maxWidth is narrower than the ellipsis, the
        // result can still exceed maxWidth by up to that width.
        String clipped = font.m_92834_(text, Math.max(0, maxWidth - font.m_92895_("...")));
        return clipped + "...";
    }

    /**
     * Previous/next page buttons at the two edges of the panel, each active only
     * when there is a page in its direction.
     */
    public static void pager(Layout layout, int y, int page, int pages,
                             Runnable previous, Runnable next,
                             java.util.function.Consumer<UiButton> add) {
        UiButton back = UiButton.of(Component.m_237113_("<"), button -> previous.run())
            .bounds(layout.left(), y, 18, 18).build().style(UiButton.Style.GHOST);
        // Both buttons are always added and only made inactive at the ends, so the pager keeps its
        // shape.
        back.f_93623_ = page > 0;
        add.accept(back);

        UiButton forward = UiButton.of(Component.m_237113_(">"), button -> next.run())
            .bounds(layout.left() + layout.contentWidth() - 18, y, 18, 18).build().style(UiButton.Style.GHOST);
        forward.f_93623_ = page + 1 < pages;
        add.accept(forward);
    }

    // ── Forms: a label column of fixed width and the field beside it.

    /** Width of the label column, sized so the field still has room to read. */
    public static int labelColumn(Layout layout) {
        // E.g. a 520 panel keeps 88. A 120 panel gives min(88, 76) = 76, which leaves a field of
        // 120 - 76 - 4 = 40.
        return Math.max(MIN_LABEL_COLUMN,
            Math.min(LABEL_COLUMN, layout.contentWidth() - MIN_FIELD_WIDTH - 4));
    }

    /** Left edge of every field in {@code layout}. */
    public static int fieldX(Layout layout) {
        return layout.left() + labelColumn(layout) + 4;
    }

    /** Width left over for a field once the label column is reserved. */
    public static int fieldWidth(Layout layout) {
        return Math.max(20, layout.contentWidth() - labelColumn(layout) - 4);
    }

    public static void fieldLabel(GuiGraphics graphics, Font font, Layout layout, int y, String labelKey) {
        // Unlike the Component overload, this label is not ellipsized. y + 6 centres 8 px text in
        // a 20 px row.
        graphics.m_280614_(font, Component.m_237115_(labelKey), layout.left(), y + 6, LABEL, false);
    }

    public static void fieldLabel(GuiGraphics graphics, Font font, Layout layout, int y, Component label) {
        graphics.m_280056_(font, ellipsize(font, label.getString(), labelColumn(layout) - 4),
            layout.left(), y + 6, LABEL, false);
    }

    // ── Columns: the same label/field split inside one of several equal columns.

    public static int subLabelColumn(Layout layout, int columns) {
        // E.g. a 520 panel in 4 columns gives cells of 127, so min(64, 83) = 64 and a field of 127
        // - 64 - 4 = 59.
        return Math.max(MIN_LABEL_COLUMN,
            Math.min(SUB_LABEL_COLUMN, layout.columnWidth(columns) - MIN_FIELD_WIDTH - 4));
    }

    public static int subFieldX(Layout layout, int column, int columns) {
        return layout.columnX(column, columns) + subLabelColumn(layout, columns) + 4;
    }

    public static int subFieldWidth(Layout layout, int columns) {
        return Math.max(20, layout.columnWidth(columns) - subLabelColumn(layout, columns) - 4);
    }

    public static void subFieldLabel(GuiGraphics graphics, Font font, Layout layout,
                                     int column, int columns, int y, String labelKey) {
        String text = Component.m_237115_(labelKey).getString();
        graphics.m_280056_(font, ellipsize(font, text, subLabelColumn(layout, columns) - 4),
            layout.columnX(column, columns), y + 6, LABEL, false);
    }

    // ── Metrics.

    /** One labelled figure on a card: caption above, the figure below, then an optional unit. */
    public static void metric(GuiGraphics graphics, Font font, int x, int y, int width, int height,
                              Component caption, String figures, String suffix) {
        card(graphics, x, y, x + width, y + height);
        graphics.m_280056_(font, ellipsize(font, caption.getString(), width - 12), x + 6, y + 6, MUTED, false);
        graphics.m_280056_(font, figures, x + 6, y + 17, TITLE, false);
        if (suffix != null && !suffix.isEmpty()) {
            // The unit sits 2 px after the figure and 2 px lower than it.
            int unitX = x + 8 + font.m_92895_(figures);
            graphics.m_280056_(font, suffix, unitX, y + 19, FAINT, false);
        }
    }
}
