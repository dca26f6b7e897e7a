/*
 * Lists the resolved agent's memories from ClientMemoryStore as paged row buttons, filtered
 * locally by the search box and optionally put in timeline order. The constructor and the Search
 * button ask the server for memories matching the query, while filtered() applies the same text to
 * the store contents on every call. m_86600_ polls the store revision and rebuilds the page when
 * it rises, saving the search text in pendingQuery because each rebuild replaces the box. Clicking
 * a row records its id. Edit opens MemoryEditScreen, while delete and clear send mutations and
 * drop the selection. buildPage computes pageSize and pageCount, and the paging handlers reuse
 * them.
 */
package com.veldazo.customsoul.client.screen;

import com.veldazo.customsoul.client.memory.ClientMemoryStore;
import com.veldazo.customsoul.entity.AgentEntity;
import com.veldazo.customsoul.memory.MemoryCategory;
import com.veldazo.customsoul.memory.MemoryEntry;
import com.veldazo.customsoul.memory.MemoryTimeline;
import com.veldazo.customsoul.network.CustomSoulNetwork;

import java.time.ZoneId;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.network.chat.Component;

/** Memory browser that rebuilds whenever the client memory store revision advances. */
public final class MemoriesScreen extends WorkspaceScreen {
    /**
     * Row height plus gap gives the 24-pixel row pitch used both for pageSize and for row
     * placement.
     */
    private static final int ROW_HEIGHT = 22;
    private static final int ROW_GAP = 2;

    private UiTextBox search;
    /**
     * Holds the query while no search box exists and carries it across rebuilds. It is never null,
     * because the constructor maps a null query to an empty one.
     */
    private String pendingQuery = "";
    /**
     * Id of the highlighted row. It may name an entry the store no longer holds; editSelected then
     * does nothing, while deleteSelected still sends it.
     */
    private UUID selectedId;
    /**
     * When set, filtered() orders entries through MemoryTimeline.newestFirst, and rows show a day
     * instead of the category.
     */
    private boolean timeline;
    private int page;
    /**
     * pageSize and pageCount start at 1 and are refreshed by each buildPage; changePage and the
     * wheel clamp against the last values.
     */
    private int pageSize = 1;
    private int pageCount = 1;
    /**
     * Last store revision seen by m_86600_. Since it starts at 0, the first snapshot with a higher
     * revision triggers a rebuild.
     */
    private long revision;
    private int listTop;

    public MemoriesScreen() {
        this("");
    }

    public MemoriesScreen(String initialQuery) {
        super(Page.MEMORY);
        // The server request uses the initial query, and filtered() then applies the same text to
        // whatever the store holds.
        this.pendingQuery = initialQuery == null ? "" : initialQuery;
        AgentEntity agent = ClientAgentSelection.resolve();
        if (agent != null) {
            CustomSoulNetwork.requestMemories(agent.m_20148_(), pendingQuery);
        }
    }

    @Override
    protected Component pageTitle() {
        return Component.m_237115_("screen.customsoul.nav_memory");
    }

    @Override
    protected Component pageSubtitle() {
        AgentEntity agent = ClientAgentSelection.resolve();
        if (agent == null) {
            return Component.m_237115_("screen.customsoul.agent_empty_hint");
        }
        // The count covers the filtered entries only, not every stored memory.
        return Component.m_237110_(
                timeline ? "screen.customsoul.memory_count_timeline" : "screen.customsoul.memory_count",
                filtered().size());
    }

    @Override
    protected List<FooterAction> footerActions() {
        AgentEntity agent = ClientAgentSelection.resolve();
        if (agent == null) {
            return List.of();
        }
        // The first action's label names the view that toggling would switch to.
        return List.of(
                FooterAction.of(timeline ? "screen.customsoul.memory_view_list"
                        : "screen.customsoul.memory_view_timeline", this::toggleTimeline),
                FooterAction.of("action.customsoul.add", this::addEntry),
                FooterAction.of("action.customsoul.edit", this::editSelected),
                FooterAction.of("action.customsoul.delete", this::deleteSelected),
                FooterAction.of("action.customsoul.clear", this::clearAll));
    }

    @Override
    protected void buildPage() {
        AgentEntity agent = ClientAgentSelection.resolve();
        if (agent == null) {
            return;
        }
        // The Search button fills the rest of the row after a 4-pixel gap, so box and button
        // together span contentWidth; the box is at least 60 wide.
        int searchWidth = Math.max(60, layout().contentWidth() - 56);
        // A rebuild replaces the box, so the text typed into the old one is carried over first.
        pendingQuery = currentQuery();
        search = m_142416_(new UiTextBox(layout().left(), layout().top(),
                searchWidth, 20, Component.m_237115_("screen.customsoul.memory_search")));
        search.m_257771_(Component.m_237115_("screen.customsoul.memory_search"));
        search.m_94199_(128);
        search.m_94144_(pendingQuery);
        m_142416_(UiButton.of(Component.m_237115_("screen.customsoul.search"),
                        button -> refresh())
                .bounds(layout().left() + searchWidth + 4, layout().top(),
                        layout().contentWidth() - searchWidth - 4, 20)
                .build());

        listTop = layout().top() + 26;
        List<MemoryEntry> entries = filtered();
        // Rows are 24 pixels apart below listTop, with 6 pixels kept above the footer. A 200-pixel
        // space gives 194 / 24 = 8 rows, 17 entries give (17 + 7) / 8 = 3 pages, and page is
        // clamped into 0..2.
        pageSize = Math.max(1, (layout().footerY() - listTop - 6) / (ROW_HEIGHT + ROW_GAP));
        pageCount = Math.max(1, (entries.size() + pageSize - 1) / pageSize);
        page = Math.max(0, Math.min(pageCount - 1, page));
        int y = listTop;
        // The long cast keeps page * pageSize from overflowing int before skip.
        List<MemoryEntry> shown = entries.stream()
                .skip((long) page * pageSize).limit(pageSize).toList();
        for (MemoryEntry entry : shown) {
            boolean selected = entry.id().equals(selectedId);
            // Timeline rows show the day of MemoryTimeline.sortKey in the system zone plus the
            // importance; list rows show the localized category plus the importance.
            String meta = timeline
                    ? "[" + MemoryTimeline.day(MemoryTimeline.sortKey(entry), ZoneId.systemDefault())
                            + " · " + entry.importance() + "]"
                    : "[" + entry.category().localizedLabel() + " · " + entry.importance() + "]";
            // Clicking a row only selects it and rebuilds so the highlight moves; nothing is sent
            // to the server.
            UiButton row = m_142416_(UiButton.of(
                            Component.m_237113_(entry.content()),
                            button -> { selectedId = entry.id(); rebuild(); })
                    .bounds(layout().left(), y, layout().contentWidth(), ROW_HEIGHT)
                    .build()
                    .style(UiButton.Style.ROW)
                    .selected(selected)
                    .right(Component.m_237113_(meta)));
            row.m_257544_(Tooltip.m_257550_(Component.m_237113_(entry.content())));
            y += ROW_HEIGHT + ROW_GAP;
        }
        // The pager is added only when there are two or more pages, just below footerY, and each
        // arrow goes through changePage.
        if (pageCount > 1) {
            UiKit.pager(layout(), layout().footerY() + 2, page, pageCount,
                    () -> changePage(-1), () -> changePage(1),
                    widget -> m_142416_(widget));
        }
    }

    @Override
    protected void renderBody(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        AgentEntity agent = ClientAgentSelection.resolve();
        if (agent == null) {
            UiKit.emptyState(graphics, f_96547_, layout(),
                    Component.m_237115_("screen.customsoul.agent_empty"),
                    Component.m_237115_("screen.customsoul.agent_empty_hint"));
            return;
        }
        // Rows are widgets made in buildPage, so the body only draws the empty state. The search
        // wording is used when the box holds non-blank text.
        List<MemoryEntry> entries = filtered();
        if (entries.isEmpty()) {
            boolean searching = search != null && !search.m_94155_().isBlank();
            UiKit.emptyState(graphics, f_96547_, layout(),
                    Component.m_237115_(searching ? "screen.customsoul.search_empty"
                            : "screen.customsoul.memory_empty"),
                    Component.m_237115_(searching ? "screen.customsoul.search_empty_hint"
                            : "screen.customsoul.memory_empty_hint"));
        }
    }

    @Override
    protected Component statusText() {
        AgentEntity agent = ClientAgentSelection.resolve();
        if (agent == null) {
            return null;
        }
        ClientMemoryStore.Snapshot snapshot = ClientMemoryStore.snapshot(agent.m_20148_());
        String code = snapshot.statusCode();
        // No status line appears for a missing agent, a null or blank code, or LOADED; any other
        // code is shown as it is.
        if (code == null || code.isBlank() || "LOADED".equals(code)) {
            return null;
        }
        return Component.m_237110_("message.customsoul.memory_status", code);
    }

    @Override
    protected boolean statusOk() {
        return false;
    }

    @Override
    public void m_86600_() {
        // Runs the superclass tick first, then polls the store revision on every call.
        super.m_86600_();
        AgentEntity agent = ClientAgentSelection.resolve();
        if (agent == null) {
            return;
        }
        long current = ClientMemoryStore.snapshot(agent.m_20148_()).revision();
        // Only a strictly higher revision counts, so a lower one is ignored. Before rebuilding,
        // the typed text is saved into pendingQuery.
        if (current > revision) {
            revision = current;
            pendingQuery = search == null ? pendingQuery : search.m_94155_();
            rebuild();
        }
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        // Any nonzero wheel movement turns one page, with a positive delta going to the previous
        // page, and always rebuilds.
        if (delta != 0.0) {
            changePage(delta > 0.0 ? -1 : 1);
            return true;
        }
        return super.m_6050_(mouseX, mouseY, delta);
    }

    private String currentQuery() {
        return search == null ? pendingQuery : search.m_94155_();
    }

    private List<MemoryEntry> filtered() {
        AgentEntity agent = ClientAgentSelection.resolve();
        if (agent == null) {
            return List.of();
        }
        // The query is stripped and lower-cased in the root locale, so " Home " becomes "home"; a
        // blank query keeps every entry.
        String query = (search == null ? pendingQuery : search.m_94155_())
                .strip().toLowerCase(Locale.ROOT);
        // Content and the localized label are lower-cased before matching, while the category id
        // is matched as stored.
        List<MemoryEntry> base = ClientMemoryStore.snapshot(agent.m_20148_()).entries().stream()
                .filter(entry -> query.isBlank()
                        || entry.content().toLowerCase(Locale.ROOT).contains(query)
                        || entry.category().id().contains(query)
                        || entry.category().localizedLabel().toLowerCase(Locale.ROOT).contains(query))
                .toList();
        // Without timeline mode, the store's order is kept.
        return timeline ? MemoryTimeline.newestFirst(base) : base;
    }

    private void toggleTimeline() {
        timeline = !timeline;
        // The page resets to 0 because the order changes.
        page = 0;
        rebuild();
    }

    private void addEntry() {
        AgentEntity agent = ClientAgentSelection.resolve();
        if (agent == null) {
            return;
        }
        // Opens MemoryEditScreen with no entry, passing this screen and the current query along.
        f_96541_.m_91152_(new MemoryEditScreen(this, agent.m_20148_(), null, currentQuery()));
    }

    private void editSelected() {
        AgentEntity agent = ClientAgentSelection.resolve();
        if (agent == null || selectedId == null) {
            return;
        }
        ClientMemoryStore.Snapshot snapshot = ClientMemoryStore.snapshot(agent.m_20148_());
        // The entry is looked up by id in the current snapshot; if the selection is gone, nothing
        // opens.
        MemoryEntry entry = snapshot.entries().stream()
                .filter(candidate -> candidate.id().equals(selectedId)).findFirst().orElse(null);
        if (entry != null) {
            f_96541_.m_91152_(new MemoryEditScreen(this, agent.m_20148_(), entry, currentQuery()));
        }
    }

    private void deleteSelected() {
        AgentEntity agent = ClientAgentSelection.resolve();
        if (agent == null || selectedId == null) {
            return;
        }
        // Sends a DELETE for selectedId and clears the selection without rebuilding. The rows
        // change only once m_86600_ sees a newer store revision.
        CustomSoulNetwork.mutateMemory(new CustomSoulNetwork.MemoryMutation(
                CustomSoulNetwork.MemoryAction.DELETE, agent.m_20148_(), selectedId,
                MemoryCategory.FACT, 3, ""));
        selectedId = null;
    }

    private void clearAll() {
        AgentEntity agent = ClientAgentSelection.resolve();
        if (agent == null) {
            return;
        }
        // Sends CLEAR for the agent and drops the selection; like deleteSelected, it waits for a
        // newer revision before the list is redrawn.
        CustomSoulNetwork.mutateMemory(new CustomSoulNetwork.MemoryMutation(
                CustomSoulNetwork.MemoryAction.CLEAR, agent.m_20148_(), new UUID(0L, 0L),
                MemoryCategory.FACT, 3, ""));
        selectedId = null;
    }

    private void refresh() {
        AgentEntity agent = ClientAgentSelection.resolve();
        if (agent == null) {
            return;
        }
        // Resets the page to 0 and sends the box text to the server; the rows are rebuilt once the
        // store revision rises.
        page = 0;
        CustomSoulNetwork.requestMemories(agent.m_20148_(),
                search == null ? "" : search.m_94155_());
    }

    private void changePage(int delta) {
        // Clamped to 0..pageCount - 1 using the count from the last build; the rebuild happens
        // even when the page did not move.
        page = Math.max(0, Math.min(pageCount - 1, page + delta));
        rebuild();
    }
}
