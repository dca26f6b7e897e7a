/*
 * Edits the persona of one agent through five text boxes: id, display name, voice, portrait and
 * system prompt. The constructor requests the agent's persona over CustomSoulNetwork. buildPage
 * fills the boxes from ClientPersonaStore, falling back to PersonaManager, or to the default
 * persona when there is no agent, and records the store's revision. m_86600_ compares that record
 * with the store's snapshot to pick up newer ones; a newer successful snapshot overwrites the
 * boxes and a failed one only sets an error status. Save sends the box contents with
 * CustomSoulNetwork.savePersona, while the preset action cycles BuiltInPersonas into the boxes
 * without saving.
 */
package com.veldazo.customsoul.client.screen;

import com.veldazo.customsoul.client.persona.ClientPersonaStore;
import com.veldazo.customsoul.entity.AgentEntity;
import com.veldazo.customsoul.network.CustomSoulNetwork;
import com.veldazo.customsoul.persona.BuiltInPersonas;
import com.veldazo.customsoul.persona.Persona;
import com.veldazo.customsoul.persona.PersonaManager;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class PersonaEditorScreen extends WorkspaceScreen {
    private final AgentEntity agent;
    private UiTextBox idField;
    private UiTextBox displayName;
    private UiTextBox systemPrompt;
    private UiTextBox ttsVoice;
    private UiTextBox portrait;
    private Component status = Component.m_237119_();
    private boolean statusOk = true;
    /**
     * Revision of the last snapshot handled; buildPage sets it to the store's current revision so
     * a snapshot already shown is not applied a second time.
     */
    private long personaRevision;
    /**
     * -1 means no preset has been picked, so the first press selects index 0 and renderBody shows
     * no preset hint until then.
     */
    private int presetIndex = -1;
    private int fieldsY;

    public PersonaEditorScreen(Screen parent, AgentEntity agent) {
        super(Page.AGENTS);
        this.agent = agent;
        if (agent != null) {
            // The reply is picked up later in m_86600_ through the revision check.
            CustomSoulNetwork.requestPersona(agent.getInstanceId());
        }
    }

    @Override protected Component pageTitle() {
        return Component.m_237115_("screen.customsoul.persona_editor");
    }

    @Override protected Component pageSubtitle() {
        return Component.m_237115_("screen.customsoul.persona_hint");
    }

    @Override protected List<FooterAction> footerActions() {
        return List.of(
            FooterAction.of("screen.customsoul.preset", this::applyNextPreset),
            FooterAction.of("gui.done", () -> f_96541_.m_91152_(new AgentsScreen())),
            FooterAction.primary("gui.save", this::save)
        );
    }

    @Override
    protected void buildPage() {
        // A stored copy for this instance wins; otherwise the agent's persona id is loaded through
        // PersonaManager.
        Persona persona = agent == null ? Persona.defaultPersona()
            : ClientPersonaStore.persona(agent.getInstanceId())
                .orElseGet(() -> PersonaManager.load(agent.getPersonaId()));
        // 0 when the store has no snapshot, so any later snapshot with a revision above 0 counts
        // as new.
        personaRevision = agent == null ? 0
            : ClientPersonaStore.snapshot(agent.getInstanceId())
                .map(ClientPersonaStore.Snapshot::revision).orElse(0L);

        int y = layout().top() + 4;
        final int step = 24;
        int fieldX = UiKit.fieldX(layout());
        int width = UiKit.fieldWidth(layout());
        fieldsY = y;
        idField = edit(fieldX, y, width, "label.customsoul.persona_id",
            128, persona.id());
        displayName = edit(fieldX, y + step, width,
            "label.customsoul.display_name", 64, persona.displayName());
        ttsVoice = edit(fieldX, y + step * 2, width,
            "label.customsoul.tts_voice", 128, persona.ttsVoiceId());
        portrait = edit(fieldX, y + step * 3, width,
            "label.customsoul.portrait", 256, persona.portrait());
        // The system prompt allows up to 8000 characters, far more than the other fields, in a box
        // of the same 20-pixel height.
        systemPrompt = edit(fieldX, y + step * 4, width,
            "label.customsoul.system_prompt", 8000, persona.systemPrompt());
    }

    @Override protected void renderBody(GuiGraphics g,
                                        int mouseX, int mouseY, float partialTick) {
        final int step = 24;
        UiKit.fieldLabel(g, f_96547_, layout(), fieldsY, "label.customsoul.persona_id");
        UiKit.fieldLabel(g, f_96547_, layout(), fieldsY + step,
            "label.customsoul.display_name");
        UiKit.fieldLabel(g, f_96547_, layout(), fieldsY + step * 2,
            "label.customsoul.tts_voice");
        UiKit.fieldLabel(g, f_96547_, layout(), fieldsY + step * 3,
            "label.customsoul.portrait");
        UiKit.fieldLabel(g, f_96547_, layout(), fieldsY + step * 4,
            "label.customsoul.system_prompt");
        // Bounds check so the hint is drawn only for an index that exists in the current preset
        // list.
        if (presetIndex >= 0 && presetIndex < BuiltInPersonas.all().size()) {
            UiKit.hint(g, f_96547_, layout(), fieldsY + step * 5 + 4,
                Component.m_237110_("screen.customsoul.preset_applied",
                    BuiltInPersonas.all().get(presetIndex).displayName()));
        }
    }

    @Override protected Component statusText() { return status; }
    @Override protected boolean statusOk() { return statusOk; }

    private void applyNextPreset() {
        // Wraps back to the first preset; with three presets, presses go 0, 1, 2, 0.
        presetIndex = (presetIndex + 1) % BuiltInPersonas.all().size();
        Persona preset = BuiltInPersonas.all().get(presetIndex);
        // Only fills the boxes; nothing is sent until save.
        idField.m_94144_(preset.id());
        displayName.m_94144_(preset.displayName());
        systemPrompt.m_94144_(preset.systemPrompt());
        ttsVoice.m_94144_(preset.ttsVoiceId());
        portrait.m_94144_(preset.portrait());
        statusOk = true;
        status = Component.m_237110_("screen.customsoul.preset_applied", preset.displayName());
    }

    @Override
    public void m_86600_() {
        super.m_86600_();
        if (agent == null) {
            return;
        }
        ClientPersonaStore.snapshot(agent.getInstanceId()).ifPresent(snapshot -> {
            // Skips snapshots already handled, so a reply is applied once even though this runs
            // repeatedly.
            if (snapshot.revision() <= personaRevision) {
                return;
            }
            // The revision is recorded before success is checked, so a failed snapshot is also
            // reported only once.
            personaRevision = snapshot.revision();
            if (snapshot.success()) {
                apply(snapshot.persona());
                statusOk = true;
                status = Component.m_237115_("command.customsoul.updated");
            } else {
                statusOk = false;
                status = Component.m_237115_("message.customsoul.persona_save_failed");
            }
        });
    }

    private UiTextBox edit(int x, int y, int width, String translationKey,
                           int maxLength, String value) {
        UiTextBox box = m_142416_(new UiTextBox(
            x, y, width, 20, Component.m_237115_(translationKey)));
        box.m_257771_(Component.m_237115_(translationKey));
        box.m_94199_(maxLength);
        // Null persona fields show as empty boxes.
        box.m_94144_(value == null ? "" : value);
        return box;
    }

    private void save() {
        // Refuses to save without an agent or local player and reports that in the status.
        if (agent == null || f_96541_ == null || f_96541_.f_91074_ == null) {
            statusOk = false;
            status = Component.m_237115_("command.customsoul.no_selection");
            return;
        }
        // Box text is sent as typed, without stripping; success or failure arrives later as a
        // store snapshot.
        Persona persona = new Persona(idField.m_94155_(), displayName.m_94155_(),
            systemPrompt.m_94155_(), ttsVoice.m_94155_(), portrait.m_94155_());
        statusOk = true;
        // The saving status stays until m_86600_ sees a newer snapshot.
        status = Component.m_237115_("screen.customsoul.saving");
        CustomSoulNetwork.savePersona(agent.getInstanceId(), persona);
    }

    /**
     * Overwrites all five boxes, discarding any unsaved edits.
     */
    private void apply(Persona persona) {
        idField.m_94144_(persona.id());
        displayName.m_94144_(persona.displayName());
        ttsVoice.m_94144_(persona.ttsVoiceId());
        portrait.m_94144_(persona.portrait());
        systemPrompt.m_94144_(persona.systemPrompt());
    }
}
