/*
 * Holds fixed ARGB colors for text, accent, values and status, plus functions that turn a 0–100
 * opacity percentage into surface colors. Every percentage-based function passes through alpha,
 * which clamps and scales to 0–255. withAlpha then packs that alpha into the top byte over a
 * 24-bit RGB.
 */
package com.veldazo.customsoul.client.screen;

// 工作台的统一颜色与透明度配置。
public final class UiTheme {
    private UiTheme() {
    }

    // 正文文字。
    public static final int TEXT_PRIMARY = 0xFFFFFFFF;
    public static final int TEXT_SECONDARY = 0xFFC9C9D2;
    public static final int TEXT_MUTED = 0xFF9A9AA5;
    public static final int TEXT_FAINT = 0xFF6E6E7A;

    // 强调色：用于选中态与聚焦。
    public static final int ACCENT = 0xFF8FC7FF;
    /**
     * Same RGB as ACCENT but with alpha byte 0x1C (28), so it only tints what is beneath.
     */
    public static final int ACCENT_SOFT = 0x1C8FC7FF;

    // 数值：金色。
    public static final int VALUE = 0xFFFFD479;

    // 语义色：状态提示用。
    public static final int OK = 0xFF7FE07F;
    public static final int WARN = 0xFFFFB454;
    public static final int ERROR = 0xFFFF7B72;

    // 中性底色（rgb），透明度由设置决定。
    private static final int WINDOW_RGB = 0x141418;
    private static final int SIDEBAR_RGB = 0x0D0D11;
    private static final int CARD_RGB = 0xFFFFFF;
    private static final int SCRIM_RGB = 0x000000;

    // 窗体默认不透明度（百分比）。
    public static final int DEFAULT_WINDOW_OPACITY = 88;
    // 遮罩比窗体更轻。
    public static final int DEFAULT_SCRIM_OPACITY = 35;
    // 低于这个阈值视为暗淡（见 isDim）。
    public static final int LOW_OPACITY_THRESHOLD = 45;

    // 透明度（0-100）换算成 alpha（0-255）。
    public static int alpha(int opacityPercent) {
        int clamped = Math.max(0, Math.min(100, opacityPercent));
        // Example: 88 gives 88 * 255 / 100 = 224.4, which rounds to 224. Out-of-range input is
        // clamped first, so -5 gives 0 and 150 gives 255.
        return Math.round(clamped * 255.0F / 100.0F);
    }

    // 窗体底色。
    public static int window(int opacityPercent) {
        return withAlpha(WINDOW_RGB, alpha(opacityPercent));
    }

    // 侧边栏底色：比窗体多 8% 不透明度，用来区分导航区与内容区。
    public static int sidebar(int opacityPercent) {
        int clamped = Math.max(0, Math.min(100, opacityPercent));
        // The 8 extra points are added after clamping and capped at 100. Example: 88 becomes 96,
        // giving alpha 244.8, which rounds to 245. Input of 95 or more gives a fully opaque
        // sidebar.
        return withAlpha(SIDEBAR_RGB, alpha(Math.min(100, clamped + 8)));
    }

    // 卡片底色，很淡的白色。
    public static int card(int opacityPercent) {
        // 10% of the surface alpha with a floor of 8, so cards stay faintly visible at 0%.
        // Example: at 88%, 224 * 0.10 = 22.4, which rounds to 22.
        return withAlpha(CARD_RGB, Math.max(8, Math.round(alpha(opacityPercent) * 0.10F)));
    }

    // 卡片悬停。
    public static int cardHover(int opacityPercent) {
        // 17% with a floor of 14. At 88% this is 224 * 0.17 = 38.08, which rounds to 38, so hover
        // is always brighter than card at the same setting.
        return withAlpha(CARD_RGB, Math.max(14, Math.round(alpha(opacityPercent) * 0.17F)));
    }

    // 描边。
    public static int border(int opacityPercent) {
        // 13% with a floor of 18. At 88% this gives 29.12, which rounds to 29.
        return withAlpha(CARD_RGB, Math.max(18, Math.round(alpha(opacityPercent) * 0.13F)));
    }

    // 遮罩底色。
    public static int scrim(int scrimPercent) {
        return withAlpha(SCRIM_RGB, alpha(scrimPercent));
    }

    // 窗体不透明度低于阈值时视为暗淡。
    public static boolean isDim(int opacityPercent) {
        // Compares the raw input without clamping: 44 counts as dim, 45 does not.
        return opacityPercent < LOW_OPACITY_THRESHOLD;
    }

    public static int withAlpha(int rgb, int alpha) {
        // Both inputs are masked, so any alpha already in rgb is discarded and only the low 8 bits
        // of alpha are used.
        return (alpha & 0xFF) << 24 | (rgb & 0xFFFFFF);
    }

    // 按比例淡化一条已经带透明度的颜色。
    public static int fade(int argb, int percent) {
        // The unsigned shift reads the existing alpha byte. The result keeps the original RGB and
        // scales only alpha, with percent clamped to 0–100.
        int base = (argb >>> 24) & 0xFF;
        return withAlpha(argb, Math.round(base * Math.max(0, Math.min(100, percent)) / 100.0F));
    }
}
