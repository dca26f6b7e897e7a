/*
 * Shows one agent's reminders from a client-side store as a paged list. Each row sends a delete
 * request for its reminder when pressed, and a footer action sends a clear-all request. The
 * constructor asks the network layer for the agent's reminders. After that, m_86600_ polls the
 * store's revision and rebuilds whenever it differs from the last one seen, so rows follow the
 * store as it changes. With a null agent nothing is requested, the list stays empty and no status
 * is shown.
 */
package com.veldazo.customsoul.client.screen;

import com.veldazo.customsoul.client.dialogue.ClientReminderStore;
import com.veldazo.customsoul.dialogue.ReminderManager;
import com.veldazo.customsoul.entity.AgentEntity;
import com.veldazo.customsoul.network.CustomSoulNetwork;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** Agent-scoped reminder panel; paging is client-local. */
public final class ReminderManagementScreen extends WorkspaceScreen {
    /**
     * Rows are placed every ROW_HEIGHT + ROW_GAP = 22 pixels, which is also the divisor for the
     * rows-per-page count.
     */
    private static final int ROW_HEIGHT = 20;
    private static final int ROW_GAP = 2;

    private final Screen returnScreen;
    private final AgentEntity agent;
    private int page;
    private int pageSize = 1;
    private int pageCount = 1;
    private int listTop;
    /**
     * Starts at -1 so the first m_86600_ call rebuilds unless the store already reports -1.
     */
    private long revision = -1L;

    public ReminderManagementScreen(Screen returnScreen, AgentEntity agent) {
        super(Page.AGENTS);
        this.returnScreen = returnScreen;
        this.agent = agent;
        if (agent != null) {
            CustomSoulNetwork.requestReminders(agent.getInstanceId());
        }
    }

    @Override
    protected Component pageTitle() { return Component.m_237115_("screen.customsoul.reminders"); }

    @Override
    protected Component pageSubtitle() { return Component.m_237115_("screen.customsoul.reminders_hint"); }

    @Override
    protected List<FooterAction> footerActions() {
        return List.of(
                FooterAction.of("screen.customsoul.reminder_clear_all", this::clearAll),
                FooterAction.primary("gui.done", () -> f_96541_.m_91152_(returnScreen))
        );
    }

    @Override
    protected void buildPage() {
        listTop = layout().top() + 6;
        List<ClientReminderStore.Entry> entries = entries();
        // Rows that fit between the list top and the footer, minus a 6 pixel margin; for example,
        // 100 free pixels gives 100 / 22 = 4 rows, and the max keeps at least one row when space
        // is short.
        pageSize = Math.max(1, (layout().footerY() - listTop - 6) / (ROW_HEIGHT + ROW_GAP));
        // Ceiling division, so 9 entries at 4 per page give (9 + 3) / 4 = 3 pages; an empty list
        // gives 0, raised to 1.
        pageCount = Math.max(1, (entries.size() + pageSize - 1) / pageSize);
        // Clamped because deletions can shrink the list under the current page; for example, on
        // page 2 with 5 entries left and 4 per page, this moves back to page 1.
        page = Math.max(0, Math.min(pageCount - 1, page));

        int y = listTop;
        for (ClientReminderStore.Entry entry : entries.stream().skip((long) page * pageSize).limit(pageSize).toList()) {
            // A row exists only when entries() is non-empty, which requires a non-null agent, so
            // the handler can use agent directly. A negative remaining time is shown as zero.
            UiButton row = UiButton.of(Component.m_237113_(entry.text()), button ->
                            CustomSoulNetwork.mutateReminder(new CustomSoulNetwork.ReminderMutation(
                                    CustomSoulNetwork.ReminderAction.DELETE, agent.getInstanceId(), entry.id())))
                    .bounds(layout().left(), y, layout().contentWidth(), ROW_HEIGHT)
                    .build()
                    .style(UiButton.Style.ROW)
                    .right(Component.m_237113_(ReminderManager.formatDelay(Math.max(0L, entry.remainingMillis()))));
            row.m_257544_(Tooltip.m_257550_(Component.m_237115_("screen.customsoul.reminder_cancel_hint")));
            m_142416_(row);
            y += ROW_HEIGHT + ROW_GAP;
        }
        // The pager is added only when there is more than one page.
        if (pageCount > 1) {
            UiKit.pager(layout(), layout().footerY() + 2, page, pageCount,
                    () -> changePage(-1), () -> changePage(1), widget -> m_142416_(widget));
        }
    }

    @Override
    protected void renderBody(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        if (entries().isEmpty()) {
            UiKit.emptyState(graphics, f_96547_, layout(), Component.m_237115_("screen.customsoul.reminder_empty"),
                    Component.m_237115_("screen.customsoul.reminder_empty_hint"));
        }
    }

    @Override
    protected Component statusText() {
        if (agent == null) return null;
        return statusText(ClientReminderStore.snapshot(agent.getInstanceId()).statusCode());
    }

    @Override
    public void m_86600_() {
        super.m_86600_();
        if (agent == null) return;
        // A changed revision means the store has new data, so widgets are rebuilt; when it is
        // unchanged, nothing is rebuilt.
        long current = ClientReminderStore.snapshot(agent.getInstanceId()).revision();
        if (current != revision) {
            revision = current;
            rebuild();
        }
    }

    private List<ClientReminderStore.Entry> entries() {
        return agent == null ? List.of() : ClientReminderStore.snapshot(agent.getInstanceId()).entries();
    }

    private void clearAll() {
        if (agent == null) return;
        CustomSoulNetwork.mutateReminder(new CustomSoulNetwork.ReminderMutation(
                CustomSoulNetwork.ReminderAction.CLEAR, agent.getInstanceId(), null));
    }

    private void changePage(int delta) {
        page = Math.max(0, Math.min(pageCount - 1, page + delta));
        rebuild();
    }

    /**
     * Maps a store status code to footer text: "CLEARED_3" gives the CLEARED key with count 3, and
     * "CLEARED_x" gives null. Any other code is appended to the key prefix, and null is returned
     * when that component's text equals the key itself, so unknown codes show nothing.
     */
    private static Component statusText(String code) {
        if (code == null || code.isBlank()) return null;
        if (code.startsWith("CLEARED_")) {
            try {
                int count = Integer.parseInt(code.substring("CLEARED_".length()));
                return Component.m_237110_("screen.customsoul.reminder_status.CLEARED", count);
            } catch (NumberFormatException malformed) {
                return null;
            }
        }
        String key = "screen.customsoul.reminder_status." + code;
        Component translated = Component.m_237115_(key);
        return translated.getString().equals(key) ? null : translated;
    }
}
