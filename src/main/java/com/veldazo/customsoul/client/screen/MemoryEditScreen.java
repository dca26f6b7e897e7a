/*
 * Edits or creates one memory entry for an agent. The constructor picks add or update from whether
 * an existing entry was passed. buildPage lays out a category cycle button plus importance and
 * content boxes one step apart, and renderBody draws their labels at the same offsets from
 * fieldsY. Saving rejects blank content and clamps importance into the MemoryMeta range. It then
 * sends a MemoryMutation through CustomSoulNetwork and opens a MemoriesScreen carrying
 * returnQuery, and cancel opens that screen without sending anything. Validation errors keep this
 * screen open and are shown through the status fields.
 */
package com.veldazo.customsoul.client.screen;

import com.veldazo.customsoul.memory.MemoryCategory;
import com.veldazo.customsoul.memory.MemoryEntry;
import com.veldazo.customsoul.memory.MemoryMeta;
import com.veldazo.customsoul.network.CustomSoulNetwork;

import java.util.List;
import java.util.UUID;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class MemoryEditScreen extends WorkspaceScreen {
    private final UUID agentId;
    private final MemoryEntry existing;
    /**
     * Handed to MemoriesScreen on save or cancel; the constructor turns null into an empty string
     * so that screen never receives null.
     */
    private final String returnQuery;
    /**
     * Mutable so the category button can cycle it; starts at the existing entry's category, or
     * FACT for a new entry.
     */
    private MemoryCategory category;
    private UiTextBox importance;
    private UiTextBox content;
    private Component status = Component.m_237119_();
    private boolean statusOk = true;
    /**
     * Top of the field column, stored by buildPage so renderBody can place labels beside the
     * widgets.
     */
    private int fieldsY;

    public MemoryEditScreen(Screen parent, UUID agentId, MemoryEntry existing) {
        // Opens the list again with an empty query when the user leaves.
        this(parent, agentId, existing, "");
    }

    public MemoryEditScreen(Screen parent, UUID agentId, MemoryEntry existing,
                            String returnQuery) {
        super(Page.MEMORY);
        this.agentId = agentId;
        this.existing = existing;
        this.returnQuery = returnQuery == null ? "" : returnQuery;
        this.category = existing == null ? MemoryCategory.FACT : existing.category();
    }

    @Override protected Component pageTitle() {
        return Component.m_237115_(existing == null
            ? "screen.customsoul.memory_add" : "screen.customsoul.memory_edit");
    }

    @Override protected Component pageSubtitle() {
        return Component.m_237115_("screen.customsoul.memory_edit_hint");
    }

    @Override protected List<FooterAction> footerActions() {
        return List.of(
            FooterAction.of("gui.cancel", () -> f_96541_.m_91152_(
                new MemoriesScreen(returnQuery))),
            FooterAction.primary("gui.save", this::save)
        );
    }

    @Override
    protected void buildPage() {
        int y = layout().top() + 6;
        final int step = 24;
        int fieldX = UiKit.fieldX(layout());
        int width = UiKit.fieldWidth(layout());
        // Each press moves to the next MemoryCategory in declaration order and wraps; with three
        // categories, ordinal 2 gives (2 + 1) % 3 = 0, back to the first one.
        m_142416_(UiButton.of(categoryText(), button -> {
            MemoryCategory[] values = MemoryCategory.values();
            category = values[(category.ordinal() + 1) % values.length];
            button.m_93666_(categoryText());
        }).bounds(fieldX, y, width, 20).build().style(UiButton.Style.VALUE));
        importance = m_142416_(new UiTextBox(fieldX, y + step, width, 20,
            Component.m_237115_("label.customsoul.memory_importance")));
        importance.m_257771_(Component.m_237115_("label.customsoul.memory_importance"));
        // The importance box accepts one character, so typed values are a single digit; save still
        // clamps them.
        importance.m_94199_(1);
        // New entries start at importance 3; existing ones show their stored value.
        importance.m_94144_(Integer.toString(existing == null ? 3 : existing.importance()));
        content = m_142416_(new UiTextBox(fieldX, y + step * 2, width, 20,
            Component.m_237115_("label.customsoul.memory_content")));
        content.m_257771_(Component.m_237115_("label.customsoul.memory_content"));
        content.m_94199_(300);
        content.m_94144_(existing == null ? "" : existing.content());
        m_264313_(content);
        fieldsY = y;
    }

    @Override protected void renderBody(GuiGraphics g,
                                        int mouseX, int mouseY, float partialTick) {
        // Must match the step used in buildPage, or the labels drift away from their fields.
        final int step = 24;
        UiKit.fieldLabel(g, f_96547_, layout(), fieldsY,
            "label.customsoul.memory_category");
        UiKit.fieldLabel(g, f_96547_, layout(), fieldsY + step,
            "label.customsoul.memory_importance");
        UiKit.fieldLabel(g, f_96547_, layout(), fieldsY + step * 2,
            "label.customsoul.memory_content");
        // The hint sits one row below the third field, six pixels lower still.
        UiKit.hint(g, f_96547_, layout(), fieldsY + step * 3 + 6,
            Component.m_237115_("screen.customsoul.memory_content_hint"));
    }

    @Override protected Component statusText() { return status; }
    @Override protected boolean statusOk() { return statusOk; }

    private void save() {
        // Whitespace-only content counts as blank and is rejected before importance is parsed.
        if (content.m_94155_().isBlank()) {
            statusOk = false;
            status = Component.m_237115_("message.customsoul.memory_empty");
            return;
        }
        int importanceValue;
        try {
            // Numbers out of range are clamped, not rejected: a value above MAX_IMPORTANCE becomes
            // MAX_IMPORTANCE and one below MIN_IMPORTANCE becomes MIN_IMPORTANCE, while " 4 "
            // strips to 4; only text that fails to parse, such as an empty box, takes the error
            // path.
            importanceValue = Math.max(MemoryMeta.MIN_IMPORTANCE, Math.min(MemoryMeta.MAX_IMPORTANCE, Integer.parseInt(importance.m_94155_().strip())));
        } catch (NumberFormatException exception) {
            statusOk = false;
            status = Component.m_237115_("message.customsoul.memory_importance_invalid");
            return;
        }
        // Whether an entry was passed in decides between add and update.
        CustomSoulNetwork.MemoryAction action = existing == null
            ? CustomSoulNetwork.MemoryAction.ADD : CustomSoulNetwork.MemoryAction.UPDATE;
        UUID memoryId = existing == null ? new UUID(0L, 0L) : existing.id();
        CustomSoulNetwork.mutateMemory(new CustomSoulNetwork.MemoryMutation(
            action, agentId, memoryId, category, importanceValue, content.m_94155_().strip()));
        // The screen switches away right after sending, so the result of the mutation is not shown
        // here.
        f_96541_.m_91152_(new MemoriesScreen(returnQuery));
    }

    /**
     * Button label built from category.displayName(), recomputed after each cycle so it follows
     * the current category.
     */
    private Component categoryText() {
        return Component.m_237110_("label.customsoul.memory_category_value",
            category.displayName());
    }
}
