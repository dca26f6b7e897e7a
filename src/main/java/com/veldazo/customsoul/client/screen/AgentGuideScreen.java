/*
 * Builds a flat list of coloured text lines from fixed key ranges, the skill registry and the
 * affection levels, then draws a scrolled window of that list in the body area. buildPage fills
 * the list and records bodyTop, and renderBody reads both. renderBody works out how many trailing
 * lines fit, clamps scroll to that, draws wrapped rows from the scroll index down, and adds a hint
 * when not everything fits. The mouse wheel and the top footer action only change scroll; the next
 * render clamps it.
 */
package com.veldazo.customsoul.client.screen;

import com.veldazo.customsoul.api.skill.Skill;
import com.veldazo.customsoul.client.skill.SkillNames;
import com.veldazo.customsoul.gameplay.affection.AffectionLevel;
import com.veldazo.customsoul.skill.SkillRegistry;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/**
 * Streamlined in-game guide. One scrollable workspace page built from the live
 * registries (skills and the bond ladder); all prose is translatable.
 */
public final class AgentGuideScreen extends WorkspaceScreen {

    private static final int LINE_HEIGHT = 11;
    private static final int HEADER_GAP = 6;

    /**
     * An empty text marks a spacer that takes HEADER_GAP pixels instead of wrapped rows.
     */
    private record Line(Component text, int colour) {}

    private final Screen parent;
    private final List<Line> lines = new ArrayList<>();
    /**
     * Index of the first logical line drawn, not a pixel offset; it may fall out of range between
     * frames until renderBody clamps it.
     */
    private int scroll;
    private int bodyTop;

    public AgentGuideScreen(Screen parent) { super(Page.AGENTS); this.parent = parent; }

    @Override protected Component pageTitle() {
        return Component.m_237115_("screen.customsoul.guide");
    }

    @Override protected Component pageSubtitle() {
        return Component.m_237115_("screen.customsoul.guide_hint");
    }

    @Override protected List<FooterAction> footerActions() {
        // The first action jumps back to the first line; the second hands parent back so the guide
        // returns where it was opened from.
        return List.of(FooterAction.of("screen.customsoul.guide_top", () -> scroll = 0),
                FooterAction.primary("gui.done", () -> f_96541_.m_91152_(parent)));
    }

    @Override protected void buildPage() {
        // Clearing first means a repeated build starts from an empty list instead of appending a
        // second copy of every section.
        lines.clear();
        buildGettingStarted();
        buildSkills();
        buildRelationship();
        buildPhrases();
        // renderBody measures and draws from this value, so it holds only after buildPage has run.
        bodyTop = layout().top() + 4;
    }

    private void heading(String key) {
        // A spacer goes before every heading except the first, because the list is still empty
        // then.
        if (!lines.isEmpty()) lines.add(new Line(Component.m_237119_(), UiKit.MUTED));
        lines.add(new Line(Component.m_237115_(key), UiKit.ACCENT));
    }

    private void body(String key) {
        lines.add(new Line(Component.m_237115_(key), UiKit.LABEL));
    }

    private void buildGettingStarted() {
        heading("guide.customsoul.section.start");
        // Key suffixes run over fixed counts, so a new guide line needs both its key and a higher
        // loop bound.
        for (int i = 1; i <= 6; i++) body("guide.customsoul.start." + i);
        heading("guide.customsoul.survival.title");
        for (int i = 1; i <= 4; i++) body("guide.customsoul.survival." + i);
    }

    private void buildSkills() {
        heading("guide.customsoul.section.skills");
        // Sorting a copy leaves the registry's own collection untouched and lists skills by id
        // whatever the registration order.
        List<Skill> skills = new ArrayList<>(SkillRegistry.getInstance().all());
        skills.sort(Comparator.comparing(Skill::id));
        for (Skill skill : skills) {
            AffectionLevel required = AffectionLevel.requirementFor(skill.id());
            boolean globallyEnabled = SkillRegistry.getInstance().isGloballyEnabled(skill.id());
            Component name = SkillNames.display(skill.id(), skill.displayName());
            // Disabled skills use a separate key and the muted colour; both keys get the display
            // name and the required level's text as arguments.
            lines.add(new Line(Component.m_237110_(globallyEnabled
                            ? "guide.customsoul.skill.entry"
                            : "guide.customsoul.skill.entry_disabled",
                    name.getString(), Component.m_237115_(required.translationKey()).getString()),
                    globallyEnabled ? UiKit.LABEL : UiKit.MUTED));
        }
    }

    private void buildRelationship() {
        heading("guide.customsoul.section.relationship");
        // One line per level, in enum declaration order, each with its threshold.
        for (AffectionLevel level : AffectionLevel.values()) {
            lines.add(new Line(Component.m_237110_("guide.customsoul.level.entry",
                    Component.m_237115_(level.translationKey()).getString(), level.threshold()), UiKit.LABEL));
        }
        body("guide.customsoul.relationship.how");
        body("guide.customsoul.relationship.decay");
    }

    private void buildPhrases() {
        heading("guide.customsoul.section.phrases");
        for (int i = 1; i <= 6; i++) body("guide.customsoul.phrase." + i);
    }

    @Override
    protected void renderBody(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        int bottom = layout().footerY() - 4;
        // Counts the last logical lines whose wrapped rows fit between bodyTop and bottom, and is
        // at least 1. For example, 110 px holds 10 one-row lines, or 5 that wrap to two rows.
        int visible = 0;
        for (int height = 0; visible < lines.size(); visible++) {
            Line line = lines.get(lines.size() - 1 - visible);
            // Spacers count as HEADER_GAP; other lines count as their wrapped row count times
            // LINE_HEIGHT, at the content width used for drawing.
            height += line.text().getString().isEmpty() ? HEADER_GAP
                    : f_96547_.m_92923_(line.text(), layout().contentWidth()).size() * LINE_HEIGHT;
            if (height > bottom - bodyTop) break;
        }
        // Even when the last line alone is taller than the area, one line counts as visible so the
        // scroll range stays usable.
        visible = Math.max(1, visible);
        // For example, 30 lines with 10 visible keep scroll between 0 and 20, which also undoes
        // any wheel overshoot.
        scroll = Math.max(0, Math.min(scroll, Math.max(0, lines.size() - visible)));
        int y = bodyTop;
        // A row is drawn only when it ends at or above bottom.
        for (int index = scroll; index < lines.size() && y + LINE_HEIGHT <= bottom; index++) {
            Line line = lines.get(index);
            if (line.text().getString().isEmpty()) { y += HEADER_GAP; continue; }
            for (FormattedCharSequence wrapped : f_96547_.m_92923_(line.text(), layout().contentWidth())) {
                // A long line can be cut after its first rows when it reaches bottom.
                if (y + LINE_HEIGHT > bottom) break;
                graphics.m_280649_(f_96547_, wrapped, layout().left(), y, line.colour(), false);
                y += LINE_HEIGHT;
            }
        }
        // The hint appears only when some lines cannot all be shown at once.
        if (lines.size() > visible) {
            String hint = Component.m_237115_("screen.customsoul.scroll_hint").getString();
            graphics.m_280056_(f_96547_, hint, layout().left(), bottom - 2, UiKit.MUTED, false);
        }
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        // Each wheel step moves two lines, and a positive delta moves toward the top; a zero delta
        // goes to the parent handler.
        if (delta != 0.0) { scroll -= (int) Math.signum(delta) * 2; return true; }
        return super.m_6050_(mouseX, mouseY, delta);
    }
}
