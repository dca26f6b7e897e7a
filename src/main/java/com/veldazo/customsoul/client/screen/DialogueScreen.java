/*
 * Shows a chat page for the agent that ClientAgentSelection resolves, with a text input, a voice
 * toggle and a send button. The constructor points VoiceController at that agent and asks the
 * network for its history. Every renderBody call reads a fresh ClientDialogueStore snapshot, wraps
 * each entry into colored, indented lines, and draws a window of them counted up from the newest
 * line. renderBody recomputes lastMaxScroll each frame, and the wheel and key handlers clamp
 * scrollLines against it. Send, cancel and export each resolve the agent again when they run, and
 * do nothing if none resolves.
 */
package com.veldazo.customsoul.client.screen;

import com.veldazo.customsoul.brain.DialogueHistoryEntry;
import com.veldazo.customsoul.client.dialogue.ClientDialogueStore;
import com.veldazo.customsoul.client.voice.VoiceController;
import com.veldazo.customsoul.entity.AgentEntity;
import com.veldazo.customsoul.network.CustomSoulNetwork;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/** Chat page backed by the agent's dialogue history. */
public final class DialogueScreen extends WorkspaceScreen {
    /**
     * Vertical pitch of one wrapped line: renderBody divides the body height by it to get the
     * visible line count, and moves y down by it for each line it draws.
     */
    private static final int LINE_HEIGHT = 10;
    /**
     * Lines moved per wheel notch or per scroll key press; both results are clamped to
     * 0..lastMaxScroll.
     */
    private static final int SCROLL_STEP = 3;
    private static final int BUBBLE_GAP = 6;

    /**
     * Null until buildPage runs with an agent resolved, which is why send and the key handler
     * check it.
     */
    private UiTextBox input;
    /** Lines scrolled up from the newest wrapped line. */
    private int scrollLines;
    /**
     * Largest allowed scrollLines, recomputed by every renderBody call. The wheel and key handlers
     * clamp against the value from the last frame, so before the first render it is 0 and
     * scrolling has no effect.
     */
    private int lastMaxScroll;

    /**
     * Both calls use the agent resolved at construction. With none, no history is requested and
     * the voice target is left unchanged.
     */
    public DialogueScreen() {
        super(Page.CHAT);
        AgentEntity agent = ClientAgentSelection.resolve();
        if (agent != null) {
            VoiceController.setTarget(agent.m_20148_());
            CustomSoulNetwork.requestHistory(agent.m_20148_());
        }
    }

    @Override
    protected Component pageTitle() {
        AgentEntity agent = ClientAgentSelection.resolve();
        return agent == null
                ? Component.m_237115_("screen.customsoul.chat")
                : Component.m_237110_("screen.customsoul.chat_title", agent.getInstanceName());
    }

    @Override
    protected Component pageSubtitle() {
        AgentEntity agent = ClientAgentSelection.resolve();
        if (agent == null) {
            return Component.m_237115_("screen.customsoul.agent_empty_hint");
        }
        // The subtitle follows the reply state in the store snapshot, so it changes as the request
        // moves between states.
        return statusText(ClientDialogueStore.snapshot(agent.m_20148_()));
    }

    @Override
    protected List<FooterAction> footerActions() {
        AgentEntity agent = ClientAgentSelection.resolve();
        if (agent == null) {
            return List.of();
        }
        return List.of(
                FooterAction.of("screen.customsoul.export_conversation", this::exportConversation),
                FooterAction.of("screen.customsoul.stop_response", this::cancel));
    }

    @Override
    protected void buildPage() {
        AgentEntity agent = ClientAgentSelection.resolve();
        if (agent == null) {
            return;
        }
        // The input row sits 24 pixels above the footer, inside the 28 pixels that renderBody
        // keeps free for it.
        int y = layout().footerY() - 24;
        int send = 52;
        int voice = 64;
        // The input gets what the two buttons and two 4-pixel gaps leave, with a minimum of 60.
        // With contentWidth 300 it is 300 - 52 - 64 - 8 = 176, the voice button starts at left +
        // 180, and send starts at left + 248 and ends at left + 300.
        int inputWidth = Math.max(60, layout().contentWidth() - send - voice - 8);
        input = m_142416_(new UiTextBox(layout().left(), y, inputWidth, 20,
                Component.m_237115_("screen.customsoul.chat_input")));
        input.m_257771_(Component.m_237115_("screen.customsoul.chat_input"));
        input.m_94199_(1000);
        // The voice label comes from voiceLabelKey when the page is built, so it shows the
        // recorder state at that moment.
        UiButton voiceButton = m_142416_(UiButton.of(
                        Component.m_237115_(voiceLabelKey()),
                        button -> VoiceController.toggle(agent.m_20148_()))
                .bounds(layout().left() + inputWidth + 4, y, voice, 20)
                .build());
        voiceButton.m_257544_(Tooltip.m_257550_(Component.m_237115_("screen.customsoul.voice_hint")));
        m_142416_(UiButton.of(Component.m_237115_("screen.customsoul.send"),
                        button -> send())
                .bounds(layout().left() + inputWidth + voice + 8, y, send, 20)
                .build()
                .style(UiButton.Style.PRIMARY));
        m_264313_(input);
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
        UUID agentId = agent.m_20148_();
        ClientDialogueStore.Snapshot snapshot = ClientDialogueStore.snapshot(agentId);

        // The body height leaves out the 28 pixels kept for the input row; visibleLines stays at
        // least 1 even in a tiny window.
        int bodyHeight = layout().footerY() - 28 - layout().top();
        int visibleLines = Math.max(1, bodyHeight / LINE_HEIGHT);
        // The history is rewrapped every frame from the current snapshot, so new entries and width
        // changes show at once.
        List<Line> lines = wrappedLines(agent, snapshot.entries(), layout().contentWidth() - 4);
        lastMaxScroll = Math.max(0, lines.size() - visibleLines);
        // Re-clamped here because the line count can change between frames. For example, 50 lines
        // with 20 visible give lastMaxScroll 30, and a stored scrollLines of 40 becomes 30.
        scrollLines = Math.max(0, Math.min(scrollLines, lastMaxScroll));

        if (lines.isEmpty()) {
            UiKit.emptyState(graphics, f_96547_, layout(),
                    Component.m_237115_("screen.customsoul.chat_empty"),
                    Component.m_237115_("screen.customsoul.chat_empty_hint"));
        } else {
            int end = lines.size() - scrollLines;
            int start = Math.max(0, end - visibleLines);
            int y = layout().top();
            for (int index = start; index < end; index++) {
                Line line = lines.get(index);
                graphics.m_280649_(f_96547_, line.text, layout().left() + line.indent, y, line.color, false);
                y += LINE_HEIGHT;
            }
            if (scrollLines > 0) {
                // While scrolled away from the newest line, a right-aligned hint carrying the
                // scroll count is drawn 2 pixels above the body top.
                String hint = Component.m_237110_("screen.customsoul.chat_scrolled", scrollLines).getString();
                graphics.m_280056_(f_96547_, hint,
                        layout().left() + layout().contentWidth() - f_96547_.m_92895_(hint),
                        layout().top() - 2, UiKit.WARN, false);
            }
        }
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        // A positive delta adds SCROLL_STEP and reveals older lines; a zero delta is passed to the
        // superclass.
        if (delta != 0.0) {
            scrollLines = Math.max(0, Math.min(lastMaxScroll, scrollLines + (delta > 0.0 ? SCROLL_STEP : -SCROLL_STEP)));
            return true;
        }
        return super.m_6050_(mouseX, mouseY, delta);
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Key code 265 adds SCROLL_STEP and 264 subtracts it, with the same clamp as the wheel.
        // Both are consumed even while the input box has focus.
        if (keyCode == 265 || keyCode == 264) {
            scrollLines = Math.max(0, Math.min(lastMaxScroll, scrollLines + (keyCode == 265 ? SCROLL_STEP : -SCROLL_STEP)));
            return true;
        }
        // 256 is handed to the superclass before the send check, so it never triggers a send.
        if (keyCode == 256) {
            return super.m_7933_(keyCode, scanCode, modifiers);
        }
        // 257 and 335 send only while the input box is focused; otherwise they fall through to the
        // superclass.
        if ((keyCode == 257 || keyCode == 335) && input != null && input.m_93696_()) {
            send();
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    private List<Line> wrappedLines(AgentEntity agent, List<DialogueHistoryEntry> entries, int wrapWidth) {
        List<Line> lines = new ArrayList<>();
        // Without f_96541_ the result is empty, and renderBody then shows the empty-chat state.
        if (f_96541_ == null) {
            return lines;
        }
        // Non-assistant entries are labelled with the name from f_91074_, or "Player" when that is
        // null.
        String me = f_96541_.f_91074_ == null
                ? "Player" : f_96541_.f_91074_.m_7755_().getString();
        for (DialogueHistoryEntry entry : entries) {
            // Only the exact role "assistant" gets the agent's name and LABEL color; every other
            // role is shown as the player in ACCENT.
            boolean assistant = "assistant".equals(entry.role());
            String label = (assistant ? agent.getInstanceName() : me) + ": ";
            int labelColor = assistant ? UiKit.LABEL : UiKit.ACCENT;
            // Continuation lines start at the label's width, at least 6, so wrapped text lines up
            // after "name: ", while first lines start at 6. Every line is wrapped to the width left
            // after the continuation indent, so none runs past the right edge.
            int continuationIndent = Math.max(6, f_96547_.m_92895_(label));
            // Example: with wrapWidth 296 and a 40-pixel label, text is wrapped at 256, the first
            // line is drawn at x 6 and the rest at x 40. The label text itself stays on the first
            // line.
            List<FormattedCharSequence> wrapped = f_96547_.m_92923_(Component.m_237113_(label + entry.content()), wrapWidth - continuationIndent);
            for (int lineIndex = 0; lineIndex < wrapped.size(); lineIndex++) {
                lines.add(new Line(wrapped.get(lineIndex), labelColor,
                        lineIndex == 0 ? 6 : continuationIndent));
            }
            // Each entry ends with one extra line holding f_13691_ at indent 6, and that line
            // counts toward scrolling like any other.
            lines.add(new Line(FormattedCharSequence.f_13691_, labelColor, 6));
        }
        return lines;
    }

    private Component statusText(ClientDialogueStore.Snapshot snapshot) {
        // The switch covers every state. FAILED falls back to "UNKNOWN" when the store gives a
        // blank status text, and COMPLETED yields m_237119_.
        return switch (snapshot.state()) {
            case ACCEPTED, RUNNING -> Component.m_237115_("screen.customsoul.waiting_reply");
            case FAILED -> Component.m_237110_("message.customsoul.request_failed_detail",
                    snapshot.statusText().isBlank() ? "UNKNOWN" : snapshot.statusText());
            case CANCELLED -> Component.m_237115_("screen.customsoul.response_cancelled");
            case COMPLETED -> Component.m_237119_();
        };
    }

    private String voiceLabelKey() {
        return VoiceController.state() == VoiceController.State.RECORDING
                ? "screen.customsoul.voice_stop"
                : "screen.customsoul.voice_start";
    }

    /**
     * Needs an agent, the input box, f_96541_ and f_91074_; if any is missing the call does
     * nothing and the typed text stays.
     */
    private void send() {
        AgentEntity agent = ClientAgentSelection.resolve();
        if (agent == null || input == null || f_96541_ == null || f_96541_.f_91074_ == null) {
            return;
        }
        // Line breaks become spaces and the ends are trimmed, so "hi\nthere " is sent as "hi
        // there". Blank text is dropped and left in the box.
        String text = input.m_94155_().replace('\n', ' ').replace('\r', ' ').trim();
        if (text.isBlank()) {
            return;
        }
        CustomSoulNetwork.sendAgentMessage(agent.m_20148_(), text);
        input.m_94144_("");
        // Returns the view to the newest line, so the latest history is in sight once it updates.
        scrollLines = 0;
    }

    /**
     * Cancels through the network for the agent resolved now; with no agent it does nothing.
     */
    private void cancel() {
        AgentEntity agent = ClientAgentSelection.resolve();
        if (agent != null) {
            CustomSoulNetwork.cancelAgent(agent.m_20148_());
        }
    }

    /**
     * Sends the text "csi conversation export <agent uuid>" through m_246623_ on f_91074_'s
     * f_108617_. It does nothing unless an agent, f_96541_ and f_91074_ are all present.
     */
    private void exportConversation() {
        AgentEntity agent = ClientAgentSelection.resolve();
        if (agent == null || f_96541_ == null || f_96541_.f_91074_ == null) {
            return;
        }
        f_96541_.f_91074_.f_108617_.m_246623_(
                "csi conversation export " + agent.m_20148_());
    }

    /**
     * One drawable row: the wrapped text, its role color, and its x offset from layout().left().
     */
    private record Line(FormattedCharSequence text, int color, int indent) {
    }
}
