/*
 * Edits the settings of one dance project. The constructor loads the stored project and copies its
 * fields into mutable working state. buildPage lays out text boxes and cycling buttons that change
 * that state, and save writes a new DanceProject built from that state back through
 * DanceProjectManager. Editing is offered only when the project loaded and has a directory;
 * otherwise the page shows an empty state and a single button back to DanceScreen. The status text
 * and its ok flag are set by save and read back through statusText and statusOk.
 */
package com.veldazo.customsoul.client.screen;

import com.veldazo.customsoul.mmd.DanceProject;
import com.veldazo.customsoul.mmd.DanceProjectManager;

import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public final class DanceProjectEditScreen extends WorkspaceScreen {
    /**
     * Option tables cycled by the value buttons. A stored value missing from a table is first
     * snapped to the nearest entry and then advanced, so a stored speed of 1.1 snaps to 1.0 and
     * the first click yields 1.25.
     */
    private static final float[] SPEEDS = {0.5F, 0.75F, 1.0F, 1.25F, 1.5F, 2.0F};
    private static final float[] DISTANCES = {2.0F, 3.0F, 4.0F, 5.0F, 6.0F, 8.0F};
    private static final float[] HEIGHTS = {1.0F, 1.2F, 1.6F, 2.0F, 2.5F, 3.0F};
    /**
     * Offsets are in ticks and are shown with a "t" suffix on their button.
     */
    private static final int[] AUDIO_OFFSETS = {0, 5, 10, 20, 40, 60};
    private final String projectId;
    private final DanceProject base;
    /**
     * True only when the project loaded and DanceProjectManager reports a directory for it; the
     * footer, buildPage, renderBody and save all branch on this first.
     */
    private final boolean editable;
    private String audio;
    private boolean loop;
    private boolean camera;
    private float speed;
    private float cameraDistance;
    private float cameraHeight;
    private int audioOffset;
    private UiTextBox nameField;
    private UiTextBox audioField;
    /**
     * Row positions are computed in buildPage and reused by renderBody so the labels line up with
     * the widgets; they stay zero unless buildPage ran in editable mode.
     */
    private int nameY;
    private int audioY;
    private int firstRowY;
    private int secondRowY;
    private int thirdRowY;
    /**
     * Starts empty and marked ok until the first save attempt.
     */
    private Component status = Component.m_237119_();
    private boolean statusOk = true;

    public DanceProjectEditScreen(String projectId) {
        super(Page.DANCE);
        this.projectId = projectId;
        // A failed load leaves base null and the working fields at their Java defaults; editable
        // is then false, so no path reads them.
        base = DanceProjectManager.load(projectId).orElse(null);
        editable = base != null && DanceProjectManager.directory(projectId).isPresent();
        if (base != null) {
            audio = base.audioFile();
            loop = base.loop();
            camera = base.cameraEnabled();
            speed = base.speed();
            cameraDistance = base.cameraDistance();
            cameraHeight = base.cameraHeight();
            audioOffset = base.audioOffsetTicks();
        }
    }

    @Override
    protected Component pageTitle() {
        return Component.m_237115_("screen.customsoul.dance_edit");
    }

    @Override
    protected Component pageSubtitle() {
        return Component.m_237115_("screen.customsoul.dance_edit_hint");
    }

    /**
     * Cancel discards the working state by returning to the list, while save writes it and stays
     * on this screen.
     */
    @Override
    protected List<FooterAction> footerActions() {
        if (!editable) {
            return List.of(FooterAction.primary("gui.done", () -> f_96541_.m_91152_(new DanceScreen())));
        }
        return List.of(
                FooterAction.of("gui.cancel", () -> f_96541_.m_91152_(new DanceScreen())),
                FooterAction.primary("gui.save", this::save));
    }

    @Override
    protected void buildPage() {
        if (!editable) {
            return;
        }
        // Each row sits 26 pixels below the previous one, leaving room for a 20-pixel widget. With
        // top = 100 the rows land at 114, 140, 166, 192 and 218.
        int top = layout().top();
        nameY = top + 14;
        audioY = nameY + 26;
        firstRowY = audioY + 26;
        secondRowY = firstRowY + 26;
        thirdRowY = secondRowY + 26;

        nameField = m_142416_(new UiTextBox(UiKit.fieldX(layout()), nameY,
                UiKit.fieldWidth(layout()), 20, Component.m_237119_()));
        nameField.m_94199_(64);
        nameField.m_94144_(base.name());
        audioField = m_142416_(new UiTextBox(UiKit.fieldX(layout()), audioY,
                UiKit.fieldWidth(layout()), 20, Component.m_237119_()));
        audioField.m_94199_(160);
        // A null audio file on the project is shown as an empty box.
        audioField.m_94144_(audio == null ? "" : audio);
        audioField.m_257771_(Component.m_237115_("screen.customsoul.dance_audio_file_hint"));

        int firstColumnX = UiKit.subFieldX(layout(), 0, 2);
        int secondColumnX = UiKit.subFieldX(layout(), 1, 2);
        int halfWidth = UiKit.subFieldWidth(layout(), 2);
        // Each value button advances its own field to the next table entry and relabels itself in
        // place, so the page is not rebuilt on a click.
        m_142416_(UiButton.of(Component.m_237113_(DanceProject.describeSpeed(speed)), b -> {
            speed = next(SPEEDS, speed);
            b.m_93666_(Component.m_237113_(DanceProject.describeSpeed(speed)));
        }).bounds(firstColumnX, firstRowY, halfWidth, 20)
                .build().style(UiButton.Style.VALUE));
        m_142416_(UiKit.toggle(layout(), secondColumnX, firstRowY, halfWidth,
                "screen.customsoul.dance_loop_label", () -> loop, value -> loop = value));
        m_142416_(UiButton.of(Component.m_237113_(format(cameraDistance)), b -> {
            cameraDistance = next(DISTANCES, cameraDistance);
            b.m_93666_(Component.m_237113_(format(cameraDistance)));
        }).bounds(firstColumnX, secondRowY, halfWidth, 20)
                .build().style(UiButton.Style.VALUE));
        m_142416_(UiButton.of(Component.m_237113_(format(cameraHeight)), b -> {
            cameraHeight = next(HEIGHTS, cameraHeight);
            b.m_93666_(Component.m_237113_(format(cameraHeight)));
        }).bounds(secondColumnX, secondRowY, halfWidth, 20)
                .build().style(UiButton.Style.VALUE));
        m_142416_(UiButton.of(Component.m_237113_(audioOffset + "t"), b -> {
            audioOffset = next(AUDIO_OFFSETS, audioOffset);
            b.m_93666_(Component.m_237113_(audioOffset + "t"));
        }).bounds(firstColumnX, thirdRowY, halfWidth, 20)
                .build().style(UiButton.Style.VALUE));
        m_142416_(UiKit.toggle(layout(), secondColumnX, thirdRowY, halfWidth,
                "screen.customsoul.dance_camera_label", () -> camera, value -> camera = value));
    }

    @Override
    protected void renderBody(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        UiKit.section(graphics, f_96547_, layout(), layout().top(),
                Component.m_237115_("screen.customsoul.section_dance_project"));
        // A project that failed to load or has no directory shows only a notice.
        if (!editable) {
            UiKit.emptyState(graphics, f_96547_, layout(),
                    Component.m_237115_("screen.customsoul.dance_edit_legacy"),
                    Component.m_237115_("screen.customsoul.dance_empty_hint"));
            return;
        }
        UiKit.fieldLabel(graphics, f_96547_, layout(), nameY,
                "screen.customsoul.dance_project_name");
        UiKit.fieldLabel(graphics, f_96547_, layout(), audioY,
                "screen.customsoul.dance_audio_file");
        UiKit.subFieldLabel(graphics, f_96547_, layout(), 0, 2, firstRowY,
                "screen.customsoul.dance_speed_label");
        UiKit.subFieldLabel(graphics, f_96547_, layout(), 1, 2, firstRowY,
                "screen.customsoul.dance_loop_label");
        UiKit.subFieldLabel(graphics, f_96547_, layout(), 0, 2, secondRowY,
                "screen.customsoul.dance_camera_distance");
        UiKit.subFieldLabel(graphics, f_96547_, layout(), 1, 2, secondRowY,
                "screen.customsoul.dance_camera_height");
        UiKit.subFieldLabel(graphics, f_96547_, layout(), 0, 2, thirdRowY,
                "screen.customsoul.dance_audio_offset");
        UiKit.subFieldLabel(graphics, f_96547_, layout(), 1, 2, thirdRowY,
                "screen.customsoul.dance_camera_label");
    }

    @Override
    protected Component statusText() {
        return status;
    }

    @Override
    protected boolean statusOk() {
        return statusOk;
    }

    private void save() {
        // The text boxes exist only after buildPage ran in editable mode, so a save before that
        // does nothing.
        if (!editable || nameField == null || audioField == null) {
            return;
        }
        String name = nameField.m_94155_().strip();
        String audioPath = audioField.m_94155_().strip();
        // A non-blank audio path must resolve to a resource of this project, or the error status
        // names the path and nothing is written. A blank path skips the check and is saved blank.
        if (!audioPath.isBlank() && DanceProjectManager.resolveResource(projectId, audioPath).isEmpty()) {
            statusOk = false;
            status = Component.m_237110_("screen.customsoul.dance_audio_missing_file", audioPath);
            return;
        }
        // A blank name falls back to the project id. Actions and expressions are carried over from
        // the loaded project, since this screen does not change them.
        DanceProject updated = new DanceProject(projectId, name.isBlank() ? projectId : name, loop,
                speed, audioOffset, audioPath, camera, cameraDistance, cameraHeight,
                base.actions(), base.expressions());
        // The boolean result picks the status message; the screen stays open either way.
        if (DanceProjectManager.save(projectId, updated)) {
            statusOk = true;
            status = Component.m_237115_("screen.customsoul.dance_saved");
        } else {
            statusOk = false;
            status = Component.m_237115_("screen.customsoul.dance_save_failed");
        }
    }

    /**
     * Uses one decimal place with Locale.ROOT, so the separator is always a dot: 2.5 gives "2.5"
     * and 3 gives "3.0".
     */
    private static String format(float value) {
        return String.format(Locale.ROOT, "%.1f", value);
    }

    /**
     * Finds the entry nearest current and returns the one after it, wrapping at the end. Ties keep
     * the earlier index because the comparison is strict. With DISTANCES and current 8.0, the
     * nearest is index 5, and (5 + 1) % 6 = 0 returns 2.0.
     */
    private static float next(float[] values, float current) {
        int best = 0;
        float delta = Float.MAX_VALUE;
        for (int index = 0; index < values.length; index++) {
            float candidate = Math.abs(values[index] - current);
            if (candidate < delta) {
                delta = candidate;
                best = index;
            }
        }
        return values[(best + 1) % values.length];
    }

    /**
     * Integer twin of the float version. With AUDIO_OFFSETS and current 15, the distances to 10
     * and 20 tie at 5, so 10 wins and 20 is returned.
     */
    private static int next(int[] values, int current) {
        int best = 0;
        int delta = Integer.MAX_VALUE;
        for (int index = 0; index < values.length; index++) {
            int candidate = Math.abs(values[index] - current);
            if (candidate < delta) {
                delta = candidate;
                best = index;
            }
        }
        return values[(best + 1) % values.length];
    }
}
