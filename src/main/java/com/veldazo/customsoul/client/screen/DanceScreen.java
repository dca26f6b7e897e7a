/*
 * Lets the player pick a dance project, set loop, speed and camera options, and send play, stop or
 * update commands for the selected agent over CustomSoulNetwork. Every choice lives in an
 * immutable State record. Each change builds a new State and opens a fresh DanceScreen carrying
 * it, so buildPage runs again with the new values. On a first open, State is seeded from the
 * agent's current dance settings, or from defaults when no agent resolves. The edit action hands
 * off to DanceProjectEditScreen for projects that have a directory.
 */
package com.veldazo.customsoul.client.screen;

import com.veldazo.customsoul.entity.AgentEntity;
import com.veldazo.customsoul.mmd.DanceProject;
import com.veldazo.customsoul.mmd.DanceProjectManager;
import com.veldazo.customsoul.network.CustomSoulNetwork;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public final class DanceScreen extends WorkspaceScreen {
    /**
     * State stores an index into this table rather than the speed itself.
     */
    private static final float[] SPEEDS = {0.5F, 0.75F, 1.0F, 1.25F, 1.5F, 2.0F};
    /**
     * Holds the State passed in by rebuild. It is null on a first open, which makes buildPage
     * derive the state from the agent.
     */
    private final State carried;
    private List<String> projects = List.of();
    /**
     * Null until buildPage runs, which is why the helper methods check it.
     */
    private State state;
    /**
     * Y position of the detail section, set in buildPage and used by renderBody.
     */
    private int infoTop;

    public DanceScreen() {
        this(null);
    }

    private DanceScreen(State carried) {
        super(Page.DANCE);
        this.carried = carried;
    }

    @Override
    protected Component pageTitle() {
        return Component.m_237115_("screen.customsoul.nav_dance");
    }

    @Override
    protected Component pageSubtitle() {
        if (projects.isEmpty()) {
            return Component.m_237115_("screen.customsoul.dance_none");
        }
        // Clamps the index so that a carried State whose index is past a shrunken project list
        // still names the last entry.
        return Component.m_237113_(projects.get(Math.min(state.projectIndex(), projects.size() - 1)));
    }

    @Override
    protected List<FooterAction> footerActions() {
        List<FooterAction> actions = new ArrayList<>();
        // Stop and play are always offered; edit is added only when the selected project has a
        // directory.
        actions.add(FooterAction.of("screen.customsoul.dance_stop", this::stop));
        actions.add(FooterAction.primary("screen.customsoul.dance_play", this::play));
        if (editableSelected()) {
            actions.add(FooterAction.of("screen.customsoul.dance_edit", this::editProject));
        }
        return List.copyOf(actions);
    }

    @Override
    protected void buildPage() {
        // Runs before listing on every build, including each rebuild caused by an option change or
        // by the reload button.
        DanceProjectManager.invalidate(null);
        projects = DanceProjectManager.list();
        AgentEntity agent = ClientAgentSelection.resolve();
        // Without an agent the defaults are project 0, speed 1.0 (index 2), loop on and camera
        // off. With an agent, its speed is snapped to the nearest table entry.
        state = carried != null ? carried : new State(0,
                indexOfSpeed(agent == null ? 1.0F : agent.getDanceSpeed()),
                agent == null || agent.isDanceLooping(),
                agent != null && agent.isDanceCameraEnabled());

        int top = layout().top() + 16;
        int arrow = 20;
        // The picker fills the row between two 20-pixel arrows with a 4-pixel gap on each side: 20
        // + 4 + width + 4 + 20 equals contentWidth.
        int selectorWidth = layout().contentWidth() - arrow * 2 - 8;
        int half = layout().columnWidth(2);
        // Each arrow is enabled only when there is more than one project to cycle through.
        m_142416_(UiButton.of(Component.m_237113_("<"), b -> cycleProject(-1))
                .bounds(layout().left(), top, arrow, 20)
                .build()
                .style(UiButton.Style.GHOST))
                .f_93623_ = projects.size() > 1;
        UiButton picker = m_142416_(UiButton.of(projectText(), b -> { })
                .bounds(layout().left() + arrow + 4, top, selectorWidth, 20)
                .build()
                .style(UiButton.Style.VALUE));
        // The picker only displays the current name; its click handler is empty and it is switched
        // off.
        picker.f_93623_ = false;
        m_142416_(UiButton.of(Component.m_237113_(">"), b -> cycleProject(1))
                .bounds(layout().left() + arrow + selectorWidth + 8, top, arrow, 20)
                .build()
                .style(UiButton.Style.GHOST))
                .f_93623_ = projects.size() > 1;

        int optionY = top + 28;
        m_142416_(UiKit.toggle(layout(), layout().columnX(0, 2), optionY, half,
                "screen.customsoul.dance_loop", () -> state.loop(),
                value -> rebuild(new State(state.projectIndex(), state.speedIndex(),
                        value, state.camera()))));
        // Advances the speed index by one and wraps, so index 5 (2.0) goes back to 0 (0.5).
        m_142416_(UiButton.of(speedText(), b -> rebuild(new State(state.projectIndex(),
                (state.speedIndex() + 1) % SPEEDS.length, state.loop(), state.camera())))
                .bounds(layout().columnX(1, 2), optionY, half, 20)
                .build()
                .style(UiButton.Style.VALUE));

        int secondY = optionY + 24;
        m_142416_(UiKit.toggle(layout(), layout().columnX(0, 2), secondY, half,
                "screen.customsoul.dance_camera", () -> state.camera(),
                value -> rebuild(new State(state.projectIndex(), state.speedIndex(),
                        state.loop(), value))));
        // Rebuilds with the same State, which re-lists the projects and re-sends the current
        // options to a running dance.
        m_142416_(UiButton.of(
                        Component.m_237115_("screen.customsoul.dance_reload"), b -> rebuild(state))
                .bounds(layout().columnX(1, 2), secondY, half, 20)
                .build());
        // Leaves 30 pixels below the second option row before the details.
        infoTop = secondY + 30;
    }

    @Override
    protected void renderBody(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        UiKit.section(graphics, f_96547_, layout(), layout().top(),
                Component.m_237115_("screen.customsoul.section_dance_project"));
        if (projects.isEmpty()) {
            UiKit.emptyState(graphics, f_96547_, layout(),
                    Component.m_237115_("screen.customsoul.dance_none"),
                    Component.m_237115_("screen.customsoul.dance_empty_hint"));
            return;
        }

        UiKit.section(graphics, f_96547_, layout(), infoTop,
                Component.m_237115_("screen.customsoul.section_dance_detail"));
        DanceProject project = currentProject();
        int y = infoTop + 14;
        // A listed project that fails to load shows only the section header.
        if (project == null) {
            return;
        }
        y = infoLine(graphics, y, Component.m_237115_("screen.customsoul.dance_actions"),
                Component.m_237113_(Integer.toString(project.actions().size())));
        y = infoLine(graphics, y, Component.m_237115_("screen.customsoul.dance_motions"),
                Component.m_237113_(String.join(", ", project.motionFiles())));
        y = infoLine(graphics, y, Component.m_237115_("screen.customsoul.dance_expressions"),
                Component.m_237113_(Integer.toString(project.expressions().size())));
        if (!project.audioFile().isBlank()) {
            infoLine(graphics, y, Component.m_237115_("screen.customsoul.dance_audio_track"),
                    Component.m_237113_(project.audioFile()));
        }
    }

    /**
     * Draws the label on the left and the value, ellipsized to half the content width, on the
     * right, then returns the y of the next line, 12 pixels lower. Any line that would start
     * within 14 pixels of the footer is skipped and y is returned unchanged, so every later line
     * is skipped as well.
     */
    private int infoLine(GuiGraphics graphics, int y, Component label, Component value) {
        if (y > layout().footerY() - 14) {
            return y;
        }
        graphics.m_280614_(f_96547_, label, layout().left(), y, UiKit.MUTED, false);
        int valueWidth = layout().contentWidth() / 2;
        String trimmed = UiKit.ellipsize(f_96547_, value.getString(), valueWidth);
        // value is right-aligned to the content edge
        graphics.m_280056_(f_96547_, trimmed,
                layout().left() + layout().contentWidth() - f_96547_.m_92895_(trimmed), y,
                UiKit.LABEL, false);
        return y + 12;
    }

    private Component projectText() {
        // Shows the "none" text when the list is empty, before buildPage sets state, or when a
        // carried index is past the end.
        if (projects.isEmpty() || state == null || state.projectIndex() >= projects.size()) {
            return Component.m_237115_("screen.customsoul.dance_none");
        }
        return Component.m_237113_(projects.get(state.projectIndex()));
    }

    private Component speedText() {
        if (state == null) {
            return Component.m_237119_();
        }
        return Component.m_237110_("screen.customsoul.dance_speed",
                DanceProject.describeSpeed(SPEEDS[state.speedIndex()]));
    }

    private DanceProject currentProject() {
        if (state == null || projects.isEmpty() || state.projectIndex() >= projects.size()) {
            return null;
        }
        // Loads the project on each call, and renderBody makes this call on every frame.
        return DanceProjectManager.load(projects.get(state.projectIndex())).orElse(null);
    }

    private void cycleProject(int delta) {
        if (projects.isEmpty() || state == null) {
            return;
        }
        // floorMod wraps both ways: with 3 projects, index 0 with delta -1 gives 2, and index 2
        // with delta 1 gives 0.
        int next = Math.floorMod(state.projectIndex() + delta, projects.size());
        rebuild(new State(next, state.speedIndex(), state.loop(), state.camera()));
    }

    private void play() {
        AgentEntity agent = ClientAgentSelection.resolve();
        DanceProject project = currentProject();
        if (agent == null || project == null) {
            return;
        }
        // Sends the selected project id together with the speed looked up from the table index.
        CustomSoulNetwork.controlDance(agent.m_20148_(), CustomSoulNetwork.DanceAction.PLAY,
                project.id(), state.loop(), SPEEDS[state.speedIndex()], state.camera());
    }

    private void stop() {
        AgentEntity agent = ClientAgentSelection.resolve();
        if (agent == null) {
            return;
        }
        // Stop sends an empty project id but still passes the current option values.
        CustomSoulNetwork.controlDance(agent.m_20148_(), CustomSoulNetwork.DanceAction.STOP, "",
                state.loop(), SPEEDS[state.speedIndex()], state.camera());
    }

    private boolean editableSelected() {
        return state != null
                && !projects.isEmpty()
                && state.projectIndex() < projects.size()
                && DanceProjectManager.directory(projects.get(state.projectIndex())).isPresent();
    }

    private void editProject() {
        if (!editableSelected()) {
            return;
        }
        f_96541_.m_91152_(new DanceProjectEditScreen(projects.get(state.projectIndex())));
    }

    /**
     * Every option change, project cycle and reload goes through here.
     */
    private void rebuild(State next) {
        AgentEntity agent = ClientAgentSelection.resolve();
        // push the new settings to a dance that is already running
        if (agent != null && !agent.getDanceProject().isBlank()) {
            // Keeps the agent's running project id and takes only the options from next, so a
            // different project in the picker starts only on play.
            CustomSoulNetwork.controlDance(agent.m_20148_(), CustomSoulNetwork.DanceAction.UPDATE,
                    agent.getDanceProject(), next.loop(), SPEEDS[next.speedIndex()],
                    next.camera());
        }
        // Opening a new instance is what refreshes every widget label from next.
        f_96541_.m_91152_(new DanceScreen(next));
    }

    /**
     * Starts at index 2 (1.0), but any finite speed replaces that on the first pass, so the start
     * value matters only for NaN. Ties pick the lower index: 0.625 lies equally between 0.5 and
     * 0.75 and gives index 0.
     */
    private static int indexOfSpeed(float speed) {
        int best = 2;
        float bestDelta = Float.MAX_VALUE;
        for (int index = 0; index < SPEEDS.length; index++) {
            float delta = Math.abs(SPEEDS[index] - speed);
            if (delta < bestDelta) {
                bestDelta = delta;
                best = index;
            }
        }
        return best;
    }

    /**
     * Snapshot of the screen's choices; speedIndex must stay within SPEEDS, since play, stop and
     * rebuild index the table with it.
     */
    private record State(int projectIndex, int speedIndex, boolean loop, boolean camera) {}
}
