/*
 * Lists the model entries from MmdSkinBridge as a paged column of row buttons under a fixed
 * default-model button. Choosing one issues a "csi agent model" command built from the agent's
 * UUID and the model id. buildPage works out how many rows fit between listTop and the footer,
 * clamps the page into range and adds only that page's rows. changePage and rescan adjust that
 * state and then call rebuild. The open-folder action passes the model directory's URI to Util,
 * and apply results and open failures both land in the status fields.
 */
package com.veldazo.customsoul.client.screen;

import com.veldazo.customsoul.client.avatar.MmdSkinBridge;
import com.veldazo.customsoul.entity.AgentEntity;

import java.util.List;

import net.minecraft.Util;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** Lists the scanned model folders and sends a command to bind one to the agent. */
public final class ModelSelectionScreen extends WorkspaceScreen {
    private static final int ROW_HEIGHT = 20;
    private static final int ROW_GAP = 2;

    private final AgentEntity agent;
    private Component status = Component.m_237119_();
    private boolean statusOk = true;
    /**
     * Zero-based page index; it survives rebuilds and is clamped again in buildPage.
     */
    private int page;
    /**
     * pageSize and pageCount start at 1, and buildPage keeps them at 1 or more, so the ceiling
     * division and the page clamps never work with zero.
     */
    private int pageSize = 1;
    private int pageCount = 1;
    private int listTop;

    public ModelSelectionScreen(Screen parent, AgentEntity agent) {
        super(Page.AGENTS);
        this.agent = agent;
    }

    @Override protected Component pageTitle() {
        return Component.m_237115_("screen.customsoul.model_selection");
    }

    @Override protected Component pageSubtitle() {
        return agent == null ? null : Component.m_237110_(
            "screen.customsoul.model_current", agent.getAvatarId());
    }

    @Override protected List<FooterAction> footerActions() {
        return List.of(
            FooterAction.of("screen.customsoul.model_open_folder", this::openModelDirectory),
            FooterAction.of("screen.customsoul.model_rescan", this::rescan),
            FooterAction.primary("gui.done", () -> f_96541_.m_91152_(new AgentsScreen())));
    }

    @Override
    protected void buildPage() {
        List<MmdSkinBridge.ModelEntry> models = MmdSkinBridge.models();
        // The default-model button takes the top row; model rows start below it
        // and stop short of the footer.
        listTop = layout().top() + 26;
        // Rows per page is the space from listTop to six pixels above the footer, divided by the
        // 22-pixel row pitch; 200 pixels of space gives 200 / 22 = 9 rows, and too little space
        // still yields one row.
        pageSize = Math.max(1, (layout().footerY() - listTop - 6)
            / (ROW_HEIGHT + ROW_GAP));
        // Ceiling division: 19 models at 9 per page gives (19 + 8) / 9 = 3 pages; an empty list
        // still counts as one page.
        pageCount = Math.max(1, (models.size() + pageSize - 1) / pageSize);
        // Pulls a page left over from a larger list, for example before a rescan, back into the
        // new range.
        page = Math.max(0, Math.min(pageCount - 1, page));

        m_142416_(UiButton.of(Component.m_237115_("screen.customsoul.model_default"),
            button -> apply("customsoul:default")).bounds(layout().left(), layout().top(),
            layout().contentWidth(), 20).build().style(UiButton.Style.VALUE)
            .right(Component.m_237115_("screen.customsoul.model_default_hint")));

        int y = listTop;
        // Empty string when there is no agent, so no row is marked selected.
        String current = agent == null ? "" : agent.getAvatarId();
        for (MmdSkinBridge.ModelEntry model : models.stream()
                .skip((long) page * pageSize).limit(pageSize).toList()) {
            // Row ids are derived from the folder name and compared with the agent's current
            // avatar id to highlight the bound model.
            String id = MmdSkinBridge.avatarId(model.folderName());
            UiButton row = UiButton.of(Component.m_237113_(model.displayName()), button ->
                apply(id)).bounds(layout().left(), y, layout().contentWidth(), ROW_HEIGHT).build()
                .style(UiButton.Style.ROW).selected(id.equals(current))
                .right(Component.m_237113_(model.format() + " · " + model.size()));
            row.m_257544_(Tooltip.m_257550_(Component.m_237115_(
                "screen.customsoul.model_apply_hint")));
            m_142416_(row);
            y += ROW_HEIGHT + ROW_GAP;
        }
        // The pager is added only when there is more than one page, just below footerY.
        if (pageCount > 1) {
            UiKit.pager(layout(), layout().footerY() + 2, page, pageCount,
                () -> changePage(-1), () -> changePage(1),
                widget -> m_142416_(widget));
        }
    }

    @Override protected void renderBody(GuiGraphics g,
                                        int mouseX, int mouseY, float partialTick) {
        // The empty-state text is drawn only when the scan found nothing; the default button is
        // still built above it.
        if (MmdSkinBridge.models().isEmpty()) {
            UiKit.emptyState(g, f_96547_, layout(),
                Component.m_237115_("screen.customsoul.model_none"),
                Component.m_237115_("screen.customsoul.model_empty_hint"));
        }
    }

    @Override protected Component statusText() { return status; }
    @Override protected boolean statusOk() { return statusOk; }

    private void apply(String modelId) {
        // Without an agent or a local player nothing is sent and the status is left unchanged.
        if (agent == null || f_96541_ == null || f_96541_.f_91074_ == null) {
            return;
        }
        f_96541_.f_91074_.f_108617_.m_246623_(
            "csi agent model " + agent.m_20148_() + " " + modelId);
        // The status only reports that the command was sent; this screen does not wait for a
        // confirmation.
        statusOk = true;
        status = Component.m_237115_("screen.customsoul.model_applying");
    }

    private void openModelDirectory() {
        try {
            Util.m_137581_().m_137648_(MmdSkinBridge.modelDirectory().toUri());
        } catch (Exception exception) {
            statusOk = false;
            status = Component.m_237115_("screen.customsoul.model_open_failed");
        }
    }

    private void rescan() {
        // Reloads the scan, reports the new count and rebuilds, so buildPage recomputes the pages
        // from the new list.
        MmdSkinBridge.reload();
        statusOk = true;
        status = Component.m_237110_(
            "screen.customsoul.model_scan_result", MmdSkinBridge.models().size(), 0);
        rebuild();
    }

    private void changePage(int delta) {
        // Clamped so the pager cannot move past the first or the last page.
        page = Math.max(0, Math.min(pageCount - 1, page + delta));
        rebuild();
    }
}
