/*
 * Builds the skills page of the agent workspace for the agent ClientAgentSelection resolves,
 * asking the server for that agent's skill list when constructed and rebuilding whenever the
 * client skill store's revision for it rises. buildPage lays out four global config toggles, then
 * a paged list of per-agent skill rows sized to the space left above the footer, and records the
 * header y values that renderBody later reads to draw section titles. Pressing a row sends a
 * toggle request through CustomSoulNetwork instead of changing local state. The gate toggles edit
 * the config data directly, and Save persists it.
 */
package com.veldazo.customsoul.client.screen;

import com.veldazo.customsoul.client.skill.ClientSkillStore;
import com.veldazo.customsoul.client.skill.SkillNames;
import com.veldazo.customsoul.config.CustomSoulConfig;
import com.veldazo.customsoul.entity.AgentEntity;
import com.veldazo.customsoul.network.CustomSoulNetwork;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.network.chat.Component;

/**
 * Skills workspace page: the global skill gates (which can veto a per-agent
 * toggle) above the per-agent enable list. The gate row and the list stay in
 * fixed positions and the list pages rather than resizing the panel.
 */
public final class SkillsScreen extends WorkspaceScreen {
    /**
     * Row height plus gap gives the 22-pixel stride used both to size a page and to advance y for
     * each row.
     */
    private static final int ROW_HEIGHT = 20;
    private static final int ROW_GAP = 2;

    /** Current page of the entry list (0-based). */
    private int page;
    /** Rows that fit between the list header and the footer, recomputed per build. */
    private int pageSize = 1;
    /**
     * Upper bound for page, recomputed in every buildPage; changePage clamps against the value
     * from the last build.
     */
    private int pageCount = 1;
    /** Absolute top of the first list row. */
    private int listTop;
    /**
     * Last store revision acted on; it starts at 0, so the first revision above 0 triggers a
     * rebuild in m_86600_.
     */
    private long revision;

    public SkillsScreen() {
        super(Page.SKILLS);
        AgentEntity agent = ClientAgentSelection.resolve();
        // With no agent resolved nothing is requested here, but the tick handler still watches the
        // store revision.
        if (agent != null) CustomSoulNetwork.requestSkills(agent.m_20148_());
    }

    @Override protected Component pageTitle() {
        return Component.m_237115_("screen.customsoul.nav_skills");
    }

    @Override protected Component pageSubtitle() {
        AgentEntity agent = ClientAgentSelection.resolve();
        if (agent == null) return Component.m_237115_("screen.customsoul.agent_empty_hint");
        List<ClientSkillStore.Entry> entries = entries();
        // Counts enabled entries against the total, e.g. 3 enabled of 7 passes 3 and 7 to the
        // summary key; the long count is cast to int for the argument.
        long on = entries.stream().filter(ClientSkillStore.Entry::enabled).count();
        return Component.m_237110_("screen.customsoul.skill_summary", (int) on, entries.size());
    }

    @Override protected List<FooterAction> footerActions() {
        return List.of(FooterAction.primary("gui.save", this::save));
    }

    @Override protected void buildPage() {
        AgentEntity agent = ClientAgentSelection.resolve();
        if (agent == null) return;

        int y = layout().top();
        // Recorded for renderBody, which draws the gate section title here; the 16 pixels below
        // are left for that title.
        gateHeaderY = y;
        y += 16;
        // Global gates: whatever is off here wins over a per-agent toggle.
        int gateWidth = layout().columnWidth(4);
        // Each key is both a label translation key and a case label in globalGetter and
        // globalSetter, so the two lists must match; any other key falls to the memory auto-write
        // flag.
        String[] keys = {
            "config.customsoul.build",
            "config.customsoul.goto",
            "config.customsoul.cross_dimension",
            "config.customsoul.memory_auto",
        };
        for (int i = 0; i < keys.length; i++) {
            String key = keys[i];
            // The toggle reads and writes the config through these lambdas each time, so its
            // on/off text follows the config on every frame without a rebuild.
            m_142416_(UiKit.toggle(layout(), layout().columnX(i, 4), y, gateWidth, key,
                () -> globalGetter(key), value -> globalSetter(key, value)));
        }
        // Skips the 20-pixel toggle row plus spacing before the list header.
        y += 22 + 14;

        listHeaderY = y;
        // Rows start 16 pixels below the list header, leaving room for the section title drawn in
        // renderBody.
        listTop = y + 16;
        List<ClientSkillStore.Entry> entries = entries();
        // Fit to the panel instead of growing it: the list owns whatever is
        // left between the header and the footer, and pages when it does not fit.
        pageSize = Math.max(1, (layout().footerY() - listTop - 4) / (ROW_HEIGHT + ROW_GAP));
        // Ceiling division: 17 entries at 8 per page give 3 pages, and an empty list still counts
        // as one page.
        pageCount = Math.max(1, (entries.size() + pageSize - 1) / pageSize);
        // Re-clamps the kept page after a resize or a shorter list, e.g. page 2 with only 2 pages
        // left becomes page 1.
        page = Math.max(0, Math.min(pageCount - 1, page));

        y = listTop;
        // Only the current page's slice gets widgets; the long cast makes page * pageSize a long
        // product.
        for (ClientSkillStore.Entry entry : entries.stream().skip((long) page * pageSize).limit(pageSize).toList()) {
            // A globally gated-off skill shows the gate text whatever its own enabled flag says.
            String state = Component.m_237115_(!entry.globallyEnabled()
                ? "screen.customsoul.skill_global_off"
                : entry.enabled() ? "options.on" : "options.off").getString();
            UiButton button = UiButton.of(SkillNames.display(entry.id(), entry.displayName()),
                    pressed -> {
                        // A globally gated-off skill sends no toggle request.
                        if (entry.globallyEnabled()) {
                            // Requests the opposite of the entry's current flag; the row only
                            // changes once the store revision advances and m_86600_ rebuilds.
                            CustomSoulNetwork.toggleSkill(agent.m_20148_(), entry.id(), !entry.enabled());
                        }
                    })
                .bounds(layout().left(), y, layout().contentWidth(), ROW_HEIGHT).build()
                .style(UiButton.Style.VALUE)
                .right(Component.m_237113_(state));
            // With f_93623_ false, UiButton fades the label and value and skips its hover fill.
            button.f_93623_ = entry.globallyEnabled();
            button.m_257544_(Tooltip.m_257550_(Component.m_237115_(entry.globallyEnabled()
                ? "screen.customsoul.skill_toggle_hint"
                : "screen.customsoul.skill_global_off_hint")));
            m_142416_(button);
            y += ROW_HEIGHT + ROW_GAP;
        }

        // The pager sits just below footerY and is added only when the list spans more than one
        // page.
        if (pageCount > 1) {
            UiKit.pager(layout(), layout().footerY() + 2, page, pageCount,
                () -> changePage(-1), () -> changePage(1), button -> m_142416_(button));
        }
    }

    /**
     * Set by buildPage and read by renderBody for the two section titles.
     */
    private int gateHeaderY;
    private int listHeaderY;

    @Override protected void renderBody(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        AgentEntity agent = ClientAgentSelection.resolve();
        // buildPage adds no page widgets in this case, so only the empty state is drawn.
        if (agent == null) {
            UiKit.emptyState(graphics, f_96547_, layout(),
                Component.m_237115_("screen.customsoul.agent_empty"),
                Component.m_237115_("screen.customsoul.agent_empty_hint"));
            return;
        }

        UiKit.section(graphics, f_96547_, layout(), gateHeaderY,
            Component.m_237115_("config.customsoul.skills_section"));
        UiKit.section(graphics, f_96547_, layout(), listHeaderY,
            Component.m_237115_("screen.customsoul.skill_per_agent"));

        // Drawn along with both section titles when the store holds no entries for the agent.
        if (entries().isEmpty()) {
            UiKit.emptyState(graphics, f_96547_, layout(),
                Component.m_237115_("screen.customsoul.skill_empty"),
                Component.m_237115_("screen.customsoul.skill_empty_hint"));
        }
    }

    @Override public void m_86600_() {
        super.m_86600_();
        AgentEntity agent = ClientAgentSelection.resolve();
        if (agent == null) return;
        // Rebuild once the skill store revision advances, e.g. when the requested list arrives.
        long rev = ClientSkillStore.snapshot(agent.m_20148_()).revision();
        // The strict comparison means a repeated or lower revision never rebuilds.
        if (rev > revision) {
            revision = rev;
            rebuild();
        }
    }

    @Override public boolean m_6050_(double mouseX, double mouseY, double delta) {
        // Any wheel movement pages the list.
        if (delta != 0.0) {
            // A positive delta goes back a page and a negative one goes forward. The event is
            // consumed even on the first or last page, where changePage only clamps.
            changePage(delta > 0.0 ? -1 : 1);
            return true;
        }
        return super.m_6050_(mouseX, mouseY, delta);
    }

    private List<ClientSkillStore.Entry> entries() {
        AgentEntity agent = ClientAgentSelection.resolve();
        // An empty list instead of null when there is no agent, so callers can stream and size the
        // result directly.
        return agent == null ? List.of() : ClientSkillStore.snapshot(agent.m_20148_()).entries();
    }

    /**
     * Unknown keys fall to the default branch and read the memory auto-write flag.
     */
    private static boolean globalGetter(String key) {
        CustomSoulConfig.Data data = CustomSoulConfig.get();
        return switch (key) {
            case "config.customsoul.build" -> data.skill.build.enabled;
            case "config.customsoul.goto" -> data.skill.gotoEnabled;
            case "config.customsoul.cross_dimension" -> data.skill.crossDimensionEnabled;
            default -> data.memory.autoWrite;
        };
    }

    /**
     * Assigns fields on the data CustomSoulConfig.get returns; writing it to disk is left to save.
     */
    private static void globalSetter(String key, boolean value) {
        CustomSoulConfig.Data data = CustomSoulConfig.get();
        switch (key) {
            case "config.customsoul.build" -> data.skill.build.enabled = value;
            case "config.customsoul.goto" -> data.skill.gotoEnabled = value;
            case "config.customsoul.cross_dimension" -> data.skill.crossDimensionEnabled = value;
            default -> data.memory.autoWrite = value;
        }
    }

    private void save() {
        // Persists what the gate toggles wrote; per-agent rows go over the network and take no
        // part in this save.
        CustomSoulConfig.saveQuietly();
    }

    private void changePage(int delta) {
        // Clamps to 0 through pageCount - 1 from the last build, then rebuilds so buildPage lays
        // out the new slice.
        page = Math.max(0, Math.min(pageCount - 1, page + delta));
        rebuild();
    }
}
