/*
 * Lists the player's owned agents as paged, selectable rows on the left and shows the resolved
 * agent's stats and action buttons on the right. The current agent comes from
 * ClientAgentSelection. Clicking a row updates that selection, sends a select command to the
 * server and rebuilds the page. buildPage computes the layout fields and page state that
 * renderBody reads later. When no agent resolves, the footer offers only spawning.
 */
package com.veldazo.customsoul.client.screen;

import com.veldazo.customsoul.entity.AgentEntity;

import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/**
 * Agent roster and detail. Resolves the selected agent with a
 * context-sensitive footer (spawn when none).
 */
public final class AgentsScreen extends WorkspaceScreen {

    /**
     * Rail width in the normal layout; the compact layout uses half the content width instead.
     */
    private static final int LIST_WIDTH = 148;
    private static final int ROW_HEIGHT = 20;
    private static final int ROW_GAP = 2;

    private int detailLeft;
    private int detailWidth;
    private int rowTop;
    private int rowsShown;
    /**
     * Zero-based page index, kept within 0 and pageCount - 1 by buildPage and changePage.
     */
    private int page;
    private int pageCount = 1;

    public AgentsScreen() { super(Page.AGENTS); }

    @Override protected Component pageTitle() {
        return Component.m_237115_("screen.customsoul.nav_agents");
    }

    @Override protected Component pageSubtitle() {
        int count = ClientAgentSelection.owned().size();
        return Component.m_237110_("screen.customsoul.agent_count", count);
    }

    @Override protected List<FooterAction> footerActions() {
        // resolve may switch the selection to the first owned agent when the previous one is no
        // longer owned or nearby.
        AgentEntity agent = ClientAgentSelection.resolve();
        if (agent == null) {
            return List.of(FooterAction.primary("screen.customsoul.spawn", () -> command("csi agent spawn")));
        }
        return List.of(FooterAction.of("screen.customsoul.guide",
                        () -> f_96541_.m_91152_(new AgentGuideScreen(this))),
                FooterAction.of("screen.customsoul.spawn", () -> command("csi agent spawn")),
                FooterAction.primary("screen.customsoul.chat", () -> goTo(Page.CHAT)));
    }

    @Override protected void buildPage() {
        List<AgentEntity> agents = ClientAgentSelection.owned();
        AgentEntity selected = ClientAgentSelection.resolve();

        // The detail column starts 10 px right of the rail, and its width has a floor of 80 even
        // when that overflows a narrow screen.
        int railWidth = layout().compact() ? layout().contentWidth() / 2 : LIST_WIDTH;
        detailLeft = layout().left() + railWidth + 10;
        detailWidth = Math.max(80, layout().contentWidth() - railWidth - 10);

        rowTop = layout().top() + 14;
        // Rows that fit between rowTop and 26 px above the footer; 200 px gives (200 - 26) / 22 =
        // 7 rows. The floor of 1 keeps the division below from dividing by zero.
        int rows = Math.max(1, (layout().footerY() - rowTop - 26) / (ROW_HEIGHT + ROW_GAP));
        // Ceiling division: 15 agents at 7 rows give 3 pages, and an empty list still gives 1
        // page.
        pageCount = Math.max(1, (agents.size() + rows - 1) / rows);
        // Clamps a stale page index after the agent list shrinks, for example from page 2 back to
        // 0 when only 3 agents remain.
        page = Math.max(0, Math.min(pageCount - 1, page));
        rowsShown = rows;

        int y = rowTop;
        // Page 1 with 7 rows skips agents 0 to 6 and shows 7 to 13.
        for (AgentEntity agent : agents.stream().skip((long) page * rows).limit(rows).toList()) {
            // Matches by instance id rather than by reference to decide which row is highlighted.
            boolean current = selected != null && selected.getInstanceId().equals(agent.getInstanceId());
            String stage = Component.m_237115_(agent.getAffectionLevel().translationKey()).getString();
            UiButton row = UiButton.of(Component.m_237113_(agent.getInstanceName()), button -> {
                ClientAgentSelection.select(agent);
                // The local selection updates at once, the command tells the server, and rebuild
                // redraws the highlight and the detail buttons.
                command("csi agent select " + agent.getInstanceId());
                rebuild();
            }).bounds(layout().left(), y, railWidth, ROW_HEIGHT).build()
                    .style(UiButton.Style.ROW).selected(current)
                    .right(Component.m_237113_(stage));
            m_142416_(row);
            y += ROW_HEIGHT + ROW_GAP;
        }

        // The pager is added only when there is more than one page.
        if (pageCount > 1) {
            UiKit.pager(layout(), layout().footerY() + 2, page, pageCount,
                    () -> changePage(-1), () -> changePage(1), widget -> m_142416_(widget));
        }

        // selected is null only when no owned agents were found, so the detail buttons need an
        // agent.
        if (selected == null) return;
        // Three buttons with two 4 px gaps share the width: 200 px gives thirds of 64 at offsets
        // 0, 68 and 136. The floor of 40 can overflow a narrow column.
        int third = Math.max(40, (detailWidth - 8) / 3);
        // Two button rows sit 44 and 20 px above the footer, under the detail text.
        int actionY = layout().footerY() - 44;
        m_142416_(UiButton.of(Component.m_237115_("screen.customsoul.model_selection"),
                        button -> f_96541_.m_91152_(new ModelSelectionScreen(this, selected)))
                .bounds(detailLeft, actionY, third, 20).build());
        m_142416_(UiButton.of(Component.m_237115_("screen.customsoul.persona_editor"),
                        button -> f_96541_.m_91152_(new PersonaEditorScreen(this, selected)))
                .bounds(detailLeft + third + 4, actionY, third, 20).build());
        m_142416_(UiButton.of(Component.m_237115_("screen.customsoul.reminders"),
                        button -> f_96541_.m_91152_(new ReminderManagementScreen(this, selected)))
                .bounds(detailLeft + (third + 4) * 2, actionY, third, 20).build());
        int secondY = actionY + 24;
        m_142416_(UiButton.of(Component.m_237115_("screen.customsoul.nav_memory"),
                        button -> goTo(Page.MEMORY)).bounds(detailLeft, secondY, third, 20).build());
        m_142416_(UiButton.of(Component.m_237115_("screen.customsoul.nav_skills"),
                        button -> goTo(Page.SKILLS)).bounds(detailLeft + third + 4, secondY, third, 20).build());
        m_142416_(UiButton.of(Component.m_237115_("screen.customsoul.nav_dance"),
                        button -> goTo(Page.DANCE)).bounds(detailLeft + (third + 4) * 2, secondY, third, 20).build());
    }

    @Override
    protected void renderBody(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        List<AgentEntity> agents = ClientAgentSelection.owned();
        if (agents.isEmpty()) {
            UiKit.emptyState(graphics, f_96547_, layout(),
                    Component.m_237115_("screen.customsoul.agent_empty"),
                    Component.m_237115_("screen.customsoul.agent_empty_hint"));
            return;
        }
        AgentEntity selected = ClientAgentSelection.resolve();
        // renderBody resolves again instead of using buildPage's result, so the text follows the
        // selection as it stands on this frame.
        if (selected == null) return;

        int separatorX = detailLeft - 6;
        // The separator ends 52 px above the footer, just above the first button row at footerY -
        // 44.
        graphics.m_280509_(separatorX, rowTop, separatorX + 1, layout().footerY() - 52, UiTheme.border(UiKit.opacity()));

        int y = rowTop;
        y = detailLine(graphics, y, Component.m_237115_("screen.customsoul.detail_stage"),
                Component.m_237115_(selected.getAffectionLevel().translationKey()));
        y = detailLine(graphics, y, Component.m_237115_("screen.customsoul.detail_mood"),
                Component.m_237115_(selected.getMood().translationKey()));
        y = detailLine(graphics, y, Component.m_237115_("screen.customsoul.detail_move"),
                Component.m_237115_("screen.customsoul.move_state." + selected.getMoveState().name().toLowerCase(Locale.ROOT)));
        y = detailLine(graphics, y, Component.m_237115_("screen.customsoul.detail_affection"),
                Component.m_237113_(Integer.toString(selected.getAffection())));
        y = detailLine(graphics, y, Component.m_237115_("screen.customsoul.detail_hunger"),
                Component.m_237113_(selected.getHunger() + " / 100"));
        y = detailLine(graphics, y, Component.m_237115_("screen.customsoul.detail_energy"),
                Component.m_237113_(selected.getEnergy() + " / 100"));
        y = detailLine(graphics, y, Component.m_237115_("screen.customsoul.detail_feeds"),
                Component.m_237113_(Integer.toString(selected.getFeedCount())));
        y = detailLine(graphics, y, Component.m_237115_("screen.customsoul.detail_persona"),
                Component.m_237113_(selected.getPersonaId()));
        y = detailLine(graphics, y, Component.m_237115_("screen.customsoul.detail_model"),
                Component.m_237113_(selected.getAvatarId()));
    }

    /**
     * Draws the label on the left and the value right-aligned, cut to half the detail width, and
     * returns the y 12 px lower for the next line.
     */
    private int detailLine(GuiGraphics graphics, int y, Component label, Component value) {
        graphics.m_280614_(f_96547_, label, detailLeft, y, UiKit.MUTED, false);
        String trimmed = UiKit.ellipsize(f_96547_, value.getString(), detailWidth / 2);
        graphics.m_280056_(f_96547_, trimmed, detailLeft + detailWidth - f_96547_.m_92895_(trimmed), y,
                UiKit.LABEL, false);
        return y + 12;
    }

    private void changePage(int delta) {
        // Clamped so the pager cannot move past the first or last page; rebuild then shows the new
        // slice.
        page = Math.max(0, Math.min(pageCount - 1, page + delta));
        rebuild();
    }

    private void command(String raw) {
        // Does nothing when there is no client or player.
        if (f_96541_ == null || f_96541_.f_91074_ == null) return;
        f_96541_.f_91074_.f_108617_.m_246623_(raw);
    }
}
