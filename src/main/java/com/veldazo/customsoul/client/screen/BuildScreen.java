/*
 * Shows the current build job's progress and undo availability from the ClientBuildStore snapshot,
 * with cancel and undo buttons enabled from that status. The constructor requests a status at
 * once. The tick handler requests one every 20 ticks and rebuilds when the snapshot revision
 * changes, so the enabled buttons follow server updates. renderBody reads the snapshot each frame
 * for its text, and statusText shows the most recent action's message for six seconds.
 */
package com.veldazo.customsoul.client.screen;

import com.veldazo.customsoul.build.BuildStatus;
import com.veldazo.customsoul.client.build.ClientBuildStore;
import com.veldazo.customsoul.network.CustomSoulNetwork;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.network.chat.Component;

/**
 * Build progress and undo for build jobs, driven by server-pushed status
 * snapshots. The page observes {@link ClientBuildStore} and rebuilds on
 * revision change, polling once per second.
 */
public final class BuildScreen extends WorkspaceScreen {

    private static final int POLL_INTERVAL_TICKS = 20;
    private static final long ACTION_MESSAGE_MILLIS = 6000L;

    /**
     * Starts at -1, so on the first tick any other store revision forces a rebuild.
     */
    private long revision = -1L;
    private int pollTicks;
    private int currentSectionY;
    private int undoSectionY;
    private int buttonsY;

    public BuildScreen() {
        super(Page.BUILD);
        // Asking on construction lets data arrive before the first poll interval has passed.
        CustomSoulNetwork.requestBuildStatus();
    }

    @Override protected Component pageTitle() {
        return Component.m_237115_("screen.customsoul.nav_build");
    }

    @Override protected Component pageSubtitle() {
        return Component.m_237115_("screen.customsoul.build_page_hint");
    }

    @Override protected List<FooterAction> footerActions() {
        return List.of(
                FooterAction.of("screen.customsoul.build_back", () -> goTo(Page.OVERVIEW)),
                FooterAction.primary("screen.customsoul.build_refresh", CustomSoulNetwork::requestBuildStatus));
    }

    @Override protected void buildPage() {
        BuildStatus status = ClientBuildStore.snapshot().status();
        currentSectionY = layout().top() + 4;
        // The undo section sits a fixed 58 px below the current-job section, leaving room for its
        // heading and two info lines.
        undoSectionY = currentSectionY + 58;
        buttonsY = layout().footerY() - 24;
        int columnWidth = layout().columnWidth(2);
        UiButton cancel = UiButton.of(Component.m_237115_("screen.customsoul.build_cancel"),
                button -> CustomSoulNetwork.cancelBuild())
                .bounds(layout().left(), buttonsY, columnWidth, 20).build();
        // Set from status.active() at build time; it changes only when a new revision triggers
        // rebuild.
        cancel.f_93623_ = status.active();
        cancel.m_257544_(Tooltip.m_257550_(Component.m_237115_("screen.customsoul.build_cancel_hint")));
        m_142416_(cancel);
        UiButton undo = UiButton.of(Component.m_237115_("screen.customsoul.build_undo"),
                button -> CustomSoulNetwork.undoBuild())
                .bounds(layout().columnX(1, 2), buttonsY, columnWidth, 20).build();
        undo.f_93623_ = status.hasUndo();
        undo.m_257544_(Tooltip.m_257550_(Component.m_237115_("screen.customsoul.build_undo_hint")));
        m_142416_(undo);
    }

    @Override
    protected void renderBody(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        BuildStatus status = ClientBuildStore.snapshot().status();
        // With no active job and nothing to undo, the empty state replaces both sections.
        if (!status.active() && !status.hasUndo()) {
            UiKit.emptyState(graphics, f_96547_, layout(),
                    Component.m_237115_("screen.customsoul.build_empty"),
                    Component.m_237115_("screen.customsoul.build_empty_hint"));
            return;
        }
        UiKit.section(graphics, f_96547_, layout(), currentSectionY,
                Component.m_237115_("screen.customsoul.build_section_current"));
        int y = currentSectionY + 16;
        if (status.active()) {
            // A blank job name skips its line, so progress is drawn at the first row.
            if (!status.jobName().isBlank()) {
                y = infoLine(graphics, y, Component.m_237115_("screen.customsoul.build_active"),
                        Component.m_237113_(status.jobName()));
            }
            // The returned y is not needed because nothing else follows in this section.
            infoLine(graphics, y, Component.m_237115_("screen.customsoul.build_progress"),
                    Component.m_237110_("screen.customsoul.build_progress_value",
                            status.processed(), status.total(), status.percent()));
        } else {
            graphics.m_280614_(f_96547_, Component.m_237115_("screen.customsoul.build_none_active"),
                    layout().left(), y, UiKit.LABEL, false);
            UiKit.hint(graphics, f_96547_, layout(), y + 12,
                    Component.m_237115_("screen.customsoul.build_none_active_hint"));
        }

        UiKit.section(graphics, f_96547_, layout(), undoSectionY,
                Component.m_237115_("screen.customsoul.build_section_undo"));
        Component undoText = status.hasUndo()
                ? Component.m_237110_("screen.customsoul.build_undo_count", status.undoableBlocks())
                : Component.m_237115_("screen.customsoul.build_no_undo");
        graphics.m_280614_(f_96547_, undoText,
                layout().left(), undoSectionY + 16,
                status.hasUndo() ? UiKit.LABEL : UiKit.MUTED, false);
    }

    @Override
    protected Component statusText() {
        ClientBuildStore.Snapshot snapshot = ClientBuildStore.snapshot();
        // A message shows only while the last action is within ACTION_MESSAGE_MILLIS (6000 ms) of
        // now.
        if (!snapshot.hasRecentAction(System.currentTimeMillis(), ACTION_MESSAGE_MILLIS)) return null;
        String key = "message.customsoul.build." + snapshot.actionCode();
        Component translated = Component.m_237110_(key, snapshot.actionCount());
        // Missing key renders the key itself; fall back to no line for those.
        return translated.getString().equals(key) ? null : translated;
    }

    @Override
    protected boolean statusOk() {
        String code = ClientBuildStore.snapshot().actionCode();
        // Only these two codes count as not OK; any other code, including null, reports OK.
        return !"NO_BUILD".equals(code)
                && !"NOTHING_TO_UNDO".equals(code);
    }

    @Override
    public void m_86600_() {
        super.m_86600_();
        // Pre-increment means a request goes out on every 20th tick, once per second at 20 ticks
        // per second.
        if (++pollTicks >= POLL_INTERVAL_TICKS) {
            pollTicks = 0;
            CustomSoulNetwork.requestBuildStatus();
        }
        long current = ClientBuildStore.snapshot().revision();
        // Rebuilding only on a revision change avoids recreating the widgets every tick.
        if (current != revision) {
            revision = current;
            rebuild();
        }
    }

    private int infoLine(GuiGraphics graphics, int y, Component label, Component value) {
        // Once y passes 12 px above the buttons, nothing is drawn and y is returned unchanged, so
        // text never overlaps the buttons.
        if (y > buttonsY - 12) return y;
        graphics.m_280614_(f_96547_, label, layout().left(), y, UiKit.MUTED, false);
        String trimmed = UiKit.ellipsize(f_96547_, value.getString(), layout().contentWidth() / 2);
        graphics.m_280056_(f_96547_, trimmed,
                layout().left() + layout().contentWidth() - f_96547_.m_92895_(trimmed), y, UiKit.LABEL, false);
        return y + 12;
    }
}
