/*
 * Shows a dashboard for the agent returned by ClientAgentSelection.resolve(). The title and
 * subtitle give its name, affection level, mood and move state. Below them are a row of four
 * metrics, a row of quick-command buttons and a row of links to other workspace pages. buildPage
 * computes the Y positions of the three sections and adds the buttons, while renderBody draws the
 * section headers and metrics at those stored positions. When no agent resolves, buildPage adds
 * nothing, renderBody draws an empty state and the footer offers only a spawn command. All three
 * rows share a four-column grid taken from layout().
 */
package com.veldazo.customsoul.client.screen;

import com.veldazo.customsoul.brain.UsageMeter;
import com.veldazo.customsoul.client.memory.ClientMemoryStore;
import com.veldazo.customsoul.entity.AgentEntity;

import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/**
 * Agent overview: state metrics, quick commands and links to the management pages.
 */
public final class OverviewScreen extends WorkspaceScreen {
    /**
     * Height of a metric tile, also used to push the action section below the metrics.
     */
    private static final int METRIC_HEIGHT = 30;

    // Section positions computed in buildPage() and read by renderBody().
    private int metricY;
    private int actionY;
    private int manageY;
    private int stateHeaderY;
    private int actionHeaderY;
    private int manageHeaderY;

    public OverviewScreen() {
        super(Page.OVERVIEW);
    }

    @Override protected Component pageTitle() {
        // Resolved on each call rather than cached, so the title follows a change of selection.
        AgentEntity agent = ClientAgentSelection.resolve();
        return agent == null ? Component.m_237115_("screen.customsoul.overview")
            : Component.m_237113_(agent.getInstanceName());
    }

    @Override protected Component pageSubtitle() {
        AgentEntity agent = ClientAgentSelection.resolve();
        if (agent == null) {
            return Component.m_237115_("screen.customsoul.agent_empty_hint");
        }
        // Each translated state is flattened with getString() before being used as an argument;
        // move-state keys come from the enum name lower-cased with Locale.ROOT, so a constant
        // named X_Y maps to "screen.customsoul.move_state.x_y" whatever the user's locale.
        return Component.m_237110_("screen.customsoul.overview_subtitle",
            Component.m_237115_(agent.getAffectionLevel().translationKey()).getString(),
            Component.m_237115_(agent.getMood().translationKey()).getString(),
            Component.m_237115_("screen.customsoul.move_state."
                + agent.getMoveState().name().toLowerCase(Locale.ROOT)).getString());
    }

    @Override protected List<FooterAction> footerActions() {
        // Without a selected agent there is nothing actionable on this page --
        // the only useful button is "Spawn".
        if (ClientAgentSelection.resolve() == null) {
            return List.of(FooterAction.primary("screen.customsoul.spawn",
                () -> command("csi agent spawn")));
        }
        // With an agent the footer offers a guide link to the agents page and a primary link to
        // chat.
        return List.of(
            FooterAction.of("screen.customsoul.guide", () -> goTo(Page.AGENTS)),
            FooterAction.primary("screen.customsoul.chat", () -> goTo(Page.CHAT))
        );
    }

    @Override
    protected void buildPage() {
        // Without a selected agent the body shows an empty state instead of the
        // action grid.
        if (ClientAgentSelection.resolve() == null) {
            return;
        }

        // Sections are laid out top to bottom, each below the previous block.
        int cursor = layout().top();
        // Worked layout with top at 40: state header at 40, metrics at 54, action header at 54 +
        // 30 + 14 = 98, action buttons at 112, manage header at 112 + 24 + 12 = 148 and manage
        // buttons at 162.
        stateHeaderY = cursor;
        metricY = cursor + 14;             // below the section header
        cursor = metricY + METRIC_HEIGHT + 14;
        actionHeaderY = cursor;
        actionY = cursor + 14;
        cursor = actionY + 24 + 12;
        manageHeaderY = cursor;
        manageY = cursor + 14;

        int quarter = layout().columnWidth(4);
        // commands and labels are parallel arrays; index i fills grid column i, so the three
        // commands take columns 0 to 2.
        String[] commands = {"csi follow", "csi stop", "csi come"};
        String[] labels = {
            "screen.customsoul.command.follow",
            "screen.customsoul.command.wait",
            "screen.customsoul.command.come"
        };
        for (int index = 0; index < commands.length; index++) {
            // Copied into a local so that each button's lambda captures its own command string.
            String command = commands[index];
            m_142416_(UiButton.of(Component.m_237115_(labels[index]),
                button -> command(command)).bounds(layout().columnX(index, 4), actionY,
                quarter, 20).build());
        }
        // The fourth column of the action row opens the agents page instead of sending a command.
        m_142416_(UiButton.of(
            Component.m_237115_("screen.customsoul.agent_actions"),
            button -> goTo(Page.AGENTS)).bounds(layout().columnX(3, 4), actionY,
            quarter, 20).build());
        // pages and pageLabels are parallel; their four entries fill the four columns of the
        // manage row.
        Page[] pages = {Page.MEMORY, Page.SKILLS, Page.DANCE, Page.SETTINGS};
        String[] pageLabels = {
            "screen.customsoul.nav_memory", "screen.customsoul.nav_skills",
            "screen.customsoul.nav_dance", "screen.customsoul.nav_settings"
        };
        for (int index = 0; index < pages.length; index++) {
            // Local copy so that each lambda captures its own target page.
            Page target = pages[index];
            m_142416_(UiButton.of(Component.m_237115_(pageLabels[index]),
                button -> goTo(target)).bounds(layout().columnX(index, 4), manageY,
                quarter, 20).build());
        }
    }

    @Override protected void renderBody(GuiGraphics g, int mouseX, int mouseY,
                                        float partialTick) {
        AgentEntity agent = ClientAgentSelection.resolve();
        // The empty state depends only on what resolves now, not on what buildPage added.
        if (agent == null) {
            UiKit.emptyState(g, f_96547_, layout(),
                Component.m_237115_("screen.customsoul.agent_empty"),
                Component.m_237115_("screen.customsoul.agent_empty_hint"));
            return;
        }
        UiKit.section(g, f_96547_, layout(), stateHeaderY,
            Component.m_237115_("screen.customsoul.section_state"));
        drawMetrics(g, agent);
        UiKit.section(g, f_96547_, layout(), actionHeaderY,
            Component.m_237115_("screen.customsoul.section_actions"));
        UiKit.section(g, f_96547_, layout(), manageHeaderY,
            Component.m_237115_("screen.customsoul.section_manage"));
    }

    /**
     * Fills the four metric columns: affection, hunger and energy each shown against /100, then
     * token usage from UsageMeter when it has data, otherwise the number of memory entries
     * ClientMemoryStore holds for this agent's instance id.
     */
    private void drawMetrics(GuiGraphics graphics, AgentEntity agent) {
        int x0 = layout().columnX(0, 4);
        int x1 = layout().columnX(1, 4);
        int x2 = layout().columnX(2, 4);
        int x3 = layout().columnX(3, 4);
        int width = layout().columnWidth(4);
        UiKit.metric(graphics, f_96547_, x0, metricY, width, METRIC_HEIGHT,
            Component.m_237115_("screen.customsoul.metric_affection"),
            Integer.toString(agent.getAffection()), "/100");
        UiKit.metric(graphics, f_96547_, x1, metricY, width, METRIC_HEIGHT,
            Component.m_237115_("screen.customsoul.metric_hunger"),
            Integer.toString(agent.getHunger()), "/100");
        UiKit.metric(graphics, f_96547_, x2, metricY, width, METRIC_HEIGHT,
            Component.m_237115_("screen.customsoul.metric_energy"),
            Integer.toString(agent.getEnergy()), "/100");
        UsageMeter.Snapshot usage = UsageMeter.snapshot();
        if (usage.hasData()) {
            UiKit.metric(graphics, f_96547_, x3, metricY, width, METRIC_HEIGHT,
                Component.m_237115_("screen.customsoul.metric_usage"),
                Long.toString(usage.total()),
                Component.m_237115_("screen.customsoul.unit_tokens").getString());
        } else {
            UiKit.metric(graphics, f_96547_, x3, metricY, width, METRIC_HEIGHT,
                Component.m_237115_("screen.customsoul.metric_memory"),
                Integer.toString(ClientMemoryStore.snapshot(agent.getInstanceId()).entries().size()),
                Component.m_237115_("screen.customsoul.unit_entries").getString());
        }
    }

    /**
     * Sends the string only when f_96541_ and its f_91074_ are both present; otherwise the click
     * does nothing.
     */
    private void command(String value) {
        if (f_96541_ != null && f_96541_.f_91074_ != null) {
            f_96541_.f_91074_.f_108617_.m_246623_(value);
        }
    }
}
