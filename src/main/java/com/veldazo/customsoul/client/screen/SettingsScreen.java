/*
 * Builds and draws one tab of a settings workspace over the shared CustomSoulConfig.get() data,
 * choosing the tab from a Section value fixed per instance; switching tabs builds a new
 * SettingsScreen. buildPage resets a Row cursor to the layout top and calls one build method. That
 * method adds toggles, steppers and text boxes whose setters write straight into config, and
 * records the y positions of headings, labels and hints in fields. renderBody then draws labels
 * and hints at those recorded positions, so it relies on the build having run first. Text boxes
 * reach config only through save(), which runs from the footer Save action and from m_7379_, then
 * writes config and sets the status message.
 */
package com.veldazo.customsoul.client.screen;

import com.veldazo.customsoul.brain.ChatProvider;
import com.veldazo.customsoul.brain.DialogueConnectionProbe;
import com.veldazo.customsoul.client.KeyConflictDetector;
import com.veldazo.customsoul.client.voice.VoiceProvider;
import com.veldazo.customsoul.config.CustomSoulConfig;

import java.util.Arrays;
import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.controls.ControlsScreen;
import net.minecraft.network.chat.Component;

/** 设置页：账号、对话、外观、能力、语音、投喂、建造、隐私与按键。 */
public final class SettingsScreen extends WorkspaceScreen {

    /**
     * Each constant pairs the key used for both the tab label and the page title with the key for
     * the subtitle hint. Declaration order is tab order, because tabs() streams values().
     * isCurrentTab matches on labelKey, so label keys must differ between constants.
     */
    public enum Section {
        ACCOUNT("screen.customsoul.account", "screen.customsoul.tab_account_hint"),
        DIALOGUE("screen.customsoul.dialogue", "screen.customsoul.tab_dialogue_hint"),
        APPEARANCE("screen.customsoul.appearance", "screen.customsoul.tab_appearance_hint"),
        CAPABILITY("screen.customsoul.capabilities", "screen.customsoul.tab_capability_hint"),
        VOICE("screen.customsoul.voice_settings", "screen.customsoul.tab_voice_hint"),
        FEEDING("screen.customsoul.feeding_settings", "screen.customsoul.tab_feeding_hint"),
        BUILD("screen.customsoul.build_advanced", "screen.customsoul.tab_build_hint"),
        PRIVACY("screen.customsoul.privacy_advanced", "screen.customsoul.tab_privacy_hint"),
        KEYS("screen.customsoul.keys", "screen.customsoul.tab_keys_hint");

        private final String labelKey;
        private final String hintKey;

        Section(String labelKey, String hintKey) {
            this.labelKey = labelKey;
            this.hintKey = hintKey;
        }

        public String labelKey() {
            return labelKey;
        }

        public String hintKey() {
            return hintKey;
        }
    }

    /** 纵向排版游标：标题占 14 像素，控件行占 22 像素。 */
    private static final class Row {
        /**
         * Next free y position. header() and control() return the current value and then advance
         * it, so the caller gets the top of the band it just reserved.
         */
        private int y;

        private Row(int start) {
            y = start;
        }

        int header() {
            int at = y;
            y += 14;
            return at;
        }

        int control() {
            int at = y;
            y += 22;
            return at;
        }

        /**
         * Reads the position without advancing it; build methods use it to place a hint just under
         * their last row.
         */
        int cursor() {
            return y;
        }
    }

    /**
     * Fixed for the life of the screen; every per-section switch below dispatches on it.
     */
    private final Section section;
    /**
     * Recreated on each buildPage, so a repeated build lays out from layout().top() again instead
     * of continuing below the previous pass.
     */
    private Row row;

    public SettingsScreen() {
        this(Section.ACCOUNT);
    }

    public SettingsScreen(Section section) {
        super(Page.SETTINGS);
        this.section = section;
    }

    @Override
    protected Component pageTitle() {
        // The title uses the same key as the tab label, so the page heading matches the selected
        // tab.
        return Component.m_237115_(section.labelKey());
    }

    @Override
    protected Component pageSubtitle() {
        return Component.m_237115_(section.hintKey());
    }

    @Override
    protected List<Tab> tabs() {
        // One Tab per Section, in declaration order. Each Tab's factory builds a fresh
        // SettingsScreen for its section, so nine tabs come out.
        return Arrays.stream(Section.values()).map(value -> new Tab(value.labelKey(),
                () -> new SettingsScreen(value))).toList();
    }

    @Override
    protected boolean isCurrentTab(Tab tab) {
        // A Tab here carries only a label key and a factory, so the current tab is found by
        // comparing label keys.
        return tab.labelKey().equals(section.labelKey());
    }

    @Override
    protected List<FooterAction> footerActions() {
        // Save is the only footer action. Most controls write config as they change, and this
        // action copies the text boxes and stores the result.
        return List.of(FooterAction.primary("gui.save", this::save));
    }

    @Override
    protected void buildPage() {
        // With top T, sections that use the cursor get their first band at T. For example,
        // APPEARANCE puts its header at T, controls at T+14, the second header at T+36, then rows
        // at T+50 and T+72, and the hint at T+94.
        row = new Row(layout().top());
        // Every constant has a case, so each tab builds exactly one body.
        switch (section) {
            case ACCOUNT -> buildAccount();
            case DIALOGUE -> buildDialogue();
            case APPEARANCE -> buildAppearance();
            case CAPABILITY -> buildCapability();
            case VOICE -> buildVoice();
            case FEEDING -> buildFeeding();
            case BUILD -> buildBuild();
            case PRIVACY -> buildPrivacy();
            case KEYS -> buildKeys();
        }
    }

    private void buildAppearance() {
        // Recorded so renderBody can draw the window heading above this row.
        appearanceWindowHeaderY = row.header();
        int first = row.control();
        // Three equal columns. The row's three steppers use column indices 0 to 2 with this width.
        int third = layout().columnWidth(3);
        // A stepper offers only the listed values and writes the chosen one straight into the live
        // config object. Nothing is stored to disk until save() calls CustomSoulConfig.save().
        m_142416_(UiKit.stepper(layout(), layout().columnX(0, 3), first, third,
                "config.customsoul.window_opacity",
                UiKit::opacity, value -> CustomSoulConfig.get().ui.windowOpacityPercent = value,
                new int[]{30, 45, 60, 75, 88, 100}));
        m_142416_(UiKit.stepper(layout(), layout().columnX(1, 3), first, third,
                "config.customsoul.scrim_opacity",
                UiKit::scrimOpacity, value -> CustomSoulConfig.get().ui.scrimOpacityPercent = value,
                new int[]{0, 15, 25, 35, 50, 70}));
        // The rendering budget cycles through powers of two from 1 to 64 agents.
        m_142416_(UiKit.stepper(layout(), layout().columnX(2, 3), first, third,
                "config.customsoul.render_budget",
                () -> CustomSoulConfig.get().avatar.maxAgentsRendered,
                value -> CustomSoulConfig.get().avatar.maxAgentsRendered = value, new int[]{1, 2, 4, 8, 16, 32, 64}));

        // The second heading follows the first control band, 14 + 22 = 36 pixels below the first
        // heading.
        appearanceContentHeaderY = row.header();
        int second = row.control();
        m_142416_(UiKit.toggle(layout(), layout().columnX(0, 3), second, third,
                "config.customsoul.overhead_only",
                () -> CustomSoulConfig.get().ui.replyOverheadOnly,
                value -> CustomSoulConfig.get().ui.replyOverheadOnly = value));
        m_142416_(UiKit.toggle(layout(), layout().columnX(1, 3), second, third,
                "config.customsoul.immersive_chat",
                () -> CustomSoulConfig.get().ui.immersiveChat,
                value -> CustomSoulConfig.get().ui.immersiveChat = value));
        m_142416_(UiKit.toggle(layout(), layout().columnX(2, 3), second, third,
                "config.customsoul.dance_camera_position",
                () -> CustomSoulConfig.get().avatar.danceCameraTrackPosition,
                value -> CustomSoulConfig.get().avatar.danceCameraTrackPosition = value));
        // A third band under the toggles holds the bubble duration, in seconds from 2 to 30.
        int thirdRow = row.control();
        m_142416_(UiKit.stepper(layout(), layout().columnX(0, 3), thirdRow, third,
                "config.customsoul.bubble_seconds",
                () -> CustomSoulConfig.get().ui.bubbleSeconds, value -> CustomSoulConfig.get().ui.bubbleSeconds = value,
                new int[]{2, 4, 6, 8, 12, 20, 30}));
        // The window-opacity hint or warning is drawn here by renderBody.
        hintY = row.cursor();
    }

    private void buildCapability() {
        // Recorded for the skills heading that renderBody draws.
        capabilitySkillHeaderY = row.header();
        int first = row.control();
        int quarter = layout().columnWidth(4);
        // These keys serve as both toggle labels and selectors in capabilityGetter and
        // capabilitySetter, so each string must match a case there.
        String[] keys = {"config.customsoul.build", "config.customsoul.goto",
                "config.customsoul.cross_dimension", "config.customsoul.memory_auto"};
        // Each lambda captures its own local key, so every toggle reads and writes its own config
        // flag.
        for (int index = 0; index < keys.length; index++) {
            String key = keys[index];
            m_142416_(UiKit.toggle(layout(), layout().columnX(index, 4), first,
                    quarter, key,
                    () -> capabilityGetter(key), value -> capabilitySetter(key, value)));
        }
        int second = row.control();
        int third = layout().columnWidth(3);
        // The second band uses three columns, one for each of these keys.
        String[] more = {"config.customsoul.memory", "config.customsoul.reminders", "config.customsoul.game_state"};
        for (int index = 0; index < more.length; index++) {
            String key = more[index];
            m_142416_(UiKit.toggle(layout(), layout().columnX(index, 3), second,
                    third, key,
                    () -> capabilityGetter(key), value -> capabilitySetter(key, value)));
        }
        // Proactive remarks and web search share a band split into halves.
        int proactiveY = row.control();
        int half = layout().columnWidth(2);
        m_142416_(UiKit.toggle(layout(), layout().columnX(0, 2), proactiveY, half,
                "config.customsoul.proactive",
                () -> CustomSoulConfig.get().context.proactiveRemarksEnabled,
                value -> CustomSoulConfig.get().context.proactiveRemarksEnabled = value));
        m_142416_(UiKit.toggle(layout(), layout().columnX(1, 2), proactiveY, half,
                "config.customsoul.web_search",
                () -> CustomSoulConfig.get().search.enabled,
                value -> CustomSoulConfig.get().search.enabled = value));
        // Recorded for the memory heading that renderBody draws over the tuning steppers.
        capabilityMemoryHeaderY = row.header();
        int tuning = row.control();
        m_142416_(UiKit.stepper(layout(), layout().columnX(0, 4), tuning, quarter,
                "config.customsoul.memory_top_n",
                () -> CustomSoulConfig.get().memory.retrieveTopN,
                value -> CustomSoulConfig.get().memory.retrieveTopN = value, new int[]{1, 3, 5, 8, 12, 16, 20}));
        // Decay runs from 1 day to 3650 days.
        m_142416_(UiKit.stepper(layout(), layout().columnX(1, 4), tuning, quarter,
                "config.customsoul.memory_decay_days",
                () -> CustomSoulConfig.get().memory.decayDays,
                value -> CustomSoulConfig.get().memory.decayDays = value, new int[]{1, 7, 14, 30, 90, 365, 3650}));
        // Values are in seconds, from 120 up to 86400.
        m_142416_(UiKit.stepper(layout(), layout().columnX(2, 4), tuning, quarter,
                "config.customsoul.memory_interval",
                () -> CustomSoulConfig.get().memory.autoWriteMinIntervalSeconds,
                value -> CustomSoulConfig.get().memory.autoWriteMinIntervalSeconds = value,
                new int[]{120, 300, 600, 1800, 3600, 86400}));
        m_142416_(UiKit.stepper(layout(), layout().columnX(3, 4), tuning, quarter,
                "config.customsoul.inventory_types",
                () -> CustomSoulConfig.get().context.inventoryMaxTypes,
                value -> CustomSoulConfig.get().context.inventoryMaxTypes = value, new int[]{3, 6, 12, 20, 30, 40}));
    }

    private void buildFeeding() {
        // No heading here, so the first control band starts at the layout top.
        int first = row.control();
        int half = layout().columnWidth(2);
        m_142416_(UiKit.toggle(layout(), layout().columnX(0, 2), first, half,
                "config.customsoul.feeding",
                () -> CustomSoulConfig.get().feeding.enabled,
                value -> CustomSoulConfig.get().feeding.enabled = value));
        m_142416_(UiKit.toggle(layout(), layout().columnX(1, 2), first, half,
                "config.customsoul.feeding_growth",
                () -> CustomSoulConfig.get().feeding.growthEnabled,
                value -> CustomSoulConfig.get().feeding.growthEnabled = value));
        // The cooldown stepper takes the left half of the second band. Its range runs from 5
        // seconds to 3600.
        int second = row.control();
        m_142416_(UiKit.stepper(layout(), layout().columnX(0, 2), second, half,
                "config.customsoul.feeding_cooldown", () -> CustomSoulConfig.get().feeding.cooldownSeconds,
                value -> CustomSoulConfig.get().feeding.cooldownSeconds = value,
                new int[]{5, 15, 30, 60, 120, 300, 1800, 3600}));
        // Set after the second band, so the cooldown hint sits at T+44 when the layout top is T.
        hintY = row.cursor();
    }

    private void buildBuild() {
        // Reserves the 14-pixel heading band without recording its y; renderBody draws no heading
        // for this section.
        row.header();
        int first = row.control();
        int third = layout().columnWidth(3);
        m_142416_(UiKit.stepper(layout(), layout().columnX(0, 3), first, third,
                "config.customsoul.build_side",
                () -> build().maxSideLength, value -> build().maxSideLength = value,
                new int[]{8, 16, 32, 48, 64, 96, 128}));
        m_142416_(UiKit.stepper(layout(), layout().columnX(1, 3), first, third,
                "config.customsoul.build_blocks",
                () -> build().maxBlocks, value -> build().maxBlocks = value,
                new int[]{1000, 5000, 10000, 20000, 50000, 100000, 200000}));
        m_142416_(UiKit.stepper(layout(), layout().columnX(2, 3), first, third,
                "config.customsoul.build_rate",
                () -> build().blocksPerTick, value -> build().blocksPerTick = value,
                new int[]{1, 8, 16, 32, 64, 128, 256}));
        // The second gap also discards its y and only pushes the toggles down.
        row.header();
        int second = row.control();
        m_142416_(UiKit.toggle(layout(), layout().columnX(0, 3), second, third,
                "config.customsoul.build_overwrite",
                () -> build().overwriteExisting, value -> build().overwriteExisting = value));
        m_142416_(UiKit.toggle(layout(), layout().columnX(1, 3), second, third,
                "config.customsoul.build_persist",
                () -> build().persistAcrossRestart, value -> build().persistAcrossRestart = value));
        m_142416_(UiKit.toggle(layout(), layout().columnX(2, 3), second, third,
                "config.customsoul.build_multiplayer",
                () -> build().allowMultiplayer, value -> build().allowMultiplayer = value));
        int thirdRow = row.control();
        // The preview stepper is half width in column 0 of 2, so this band does not line up with
        // the three-column rows above it. Zero is an allowed value.
        m_142416_(UiKit.stepper(layout(), layout().columnX(0, 2), thirdRow,
                layout().columnWidth(2),
                "config.customsoul.build_preview", () -> build().ghostPreviewTicks,
                value -> build().ghostPreviewTicks = value, new int[]{0, 10, 30, 60, 120, 300, 600, 1200}));
        // The build safety hint goes under the preview band.
        hintY = row.cursor();
    }

    private void buildPrivacy() {
        int first = row.control();
        int third = layout().columnWidth(3);
        m_142416_(UiKit.toggle(layout(), layout().columnX(0, 3), first, third,
                "config.customsoul.privacy_log",
                () -> privacy().conversationLogEnabled,
                value -> privacy().conversationLogEnabled = value));
        m_142416_(UiKit.toggle(layout(), layout().columnX(1, 3), first, third,
                "config.customsoul.privacy_replies",
                () -> privacy().conversationLogIncludeReplies,
                value -> privacy().conversationLogIncludeReplies = value));
        m_142416_(UiKit.toggle(layout(), layout().columnX(2, 3), first, third,
                "config.customsoul.privacy_diagnostics",
                () -> privacy().diagnosticsIncludePrivacyStatusOnly,
                value -> privacy().diagnosticsIncludePrivacyStatusOnly = value));
        int second = row.control();
        // The log entry limit includes 0 as a choice.
        m_142416_(UiKit.stepper(layout(), layout().columnX(0, 3), second, third,
                "config.customsoul.log_entries",
                () -> privacy().conversationLogMaxEntries,
                value -> privacy().conversationLogMaxEntries = value,
                new int[]{0, 100, 500, 2000, 10000, 50000, 100000}));
        hintY = row.cursor();
    }

    private void buildKeys() {
        // Only a button is built here. The key list itself is drawn by renderKeys from
        // layout().top(), and the button sits 44 pixels above footerY across the full content
        // width. It opens a ControlsScreen built with this screen and f_96541_.f_91066_.
        m_142416_(UiButton.of(Component.m_237115_("screen.customsoul.keys_open_controls"),
                button -> f_96541_.m_91152_(new ControlsScreen(this, f_96541_.f_91066_)))
                .bounds(layout().left(), layout().footerY() - 44, layout().contentWidth(), 20)
                .build());
    }
    /**
     * Starts at -1, and hint() draws only when this is positive, so sections that never assign it
     * show no hint from that helper.
     */
    private int hintY = -1;
    /**
     * Drawn by renderBody in the dialogue section as the Advanced heading.
     */
    private int advancedHeaderY = -1;
    private int appearanceWindowHeaderY;
    private int appearanceContentHeaderY = -1;
    private int capabilitySkillHeaderY;
    private int capabilityMemoryHeaderY = -1;
    /**
     * Top of the account field column. Labels and boxes sit at this value plus multiples of 22.
     */
    private int accountFieldY = -1;
    /**
     * The account boxes stay null unless buildAccount ran. saveAccount checks the first one to
     * tell whether this screen built them.
     */
    private UiTextBox accountBaseUrl;
    private UiTextBox accountApiKey;
    private UiTextBox accountUploadUrl;
    private UiTextBox accountPrivacyUrl;
    private UiTextBox accountCharacterPath;
    private UiTextBox accountSkillPath;
    /**
     * The chat provider shown on the dialogue button; it selects which endpoint the dialogue boxes
     * edit.
     */
    private ChatProvider provider;
    private int dialogueFieldY = -1;
    private UiTextBox dialogueBaseUrl;
    private UiTextBox dialogueApiKey;
    private UiTextBox dialogueModel;
    /**
     * Top of the voice endpoint boxes. Voice labels and later rows are offset from it rather than
     * taken from the Row cursor.
     */
    private int voiceFieldY = -1;
    private UiTextBox voiceBaseUrl;
    private UiTextBox voiceTtsUrl;
    private UiTextBox voiceApiKey;
    private UiTextBox voiceSttModel;
    private UiTextBox voiceLanguage;
    private UiTextBox voiceTtsModel;
    private UiTextBox voiceTtsVoice;
    /**
     * The preset currently selected for voice, re-read from config after each provider switch.
     */
    private VoiceProvider voiceProvider;
    private int voiceProviderY;
    private int voiceHintY;
    /**
     * Null until save or a connection test sets it. statusText returns it as is.
     */
    private Component savedMessage;
    private boolean savedOk = true;

    @Override
    protected Component statusText() {
        return savedMessage;
    }

    @Override
    protected boolean statusOk() {
        return savedOk;
    }

    /**
     * Only the account, dialogue and voice sections hold text boxes that need copying; the other
     * sections have already written through their controls.
     */
    private void save() {
        switch (section) {
            case ACCOUNT -> saveAccount();
            case DIALOGUE -> saveDialogue();
            case VOICE -> saveVoice();
            default -> {
            }
        }
        // The config write runs for every section. Any exception is caught here and turned into
        // the failure message with savedOk false, so the caller never sees it.
        try {
            CustomSoulConfig.save();
            savedOk = true;
            savedMessage = Component.m_237115_("command.customsoul.updated");
        } catch (Exception exception) {
            savedOk = false;
            savedMessage = Component.m_237115_("config.customsoul.save_failed");
        }
    }

    /**
     * save runs before the superclass handler, so this path copies boxes and writes config too. A
     * write failure is caught inside save, so super.m_7379_ still runs.
     */
    @Override
    public void m_7379_() {
        save();
        super.m_7379_();
    }

    /**
     * Tests the endpoint the boxes hold, so they are copied into config first, as Save does. The
     * probe's result arrives on an HTTP thread and is shown from the client thread.
     */
    private void testConnection() {
        saveDialogue();
        DialogueConnectionProbe.probe().thenAccept(result -> f_96541_.execute(() -> {
            savedOk = result.success();
            savedMessage = result.message();
        }));
    }

    /**
     * Returns early when the boxes were never built. Checking only accountBaseUrl is enough
     * because buildAccount assigns all six together.
     */
    private void saveAccount() {
        if (accountBaseUrl == null) {
            return;
        }
        CustomSoulConfig.ResourceSettings resource = CustomSoulConfig.get().resource;
        // Each value is stripped of surrounding whitespace before it is stored.
        resource.cloudBaseUrl = accountBaseUrl.m_94155_().strip();
        resource.apiKey = accountApiKey.m_94155_().strip();
        resource.uploadPageUrl = accountUploadUrl.m_94155_().strip();
        resource.privacyPageUrl = accountPrivacyUrl.m_94155_().strip();
        resource.characterListPath = accountCharacterPath.m_94155_().strip();
        resource.skillPackListPath = accountSkillPath.m_94155_().strip();
    }

    /**
     * The provider id is stored only when buildDialogue has set provider.
     */
    private void saveDialogue() {
        saveDialogueEndpoint();
        if (provider != null) {
            CustomSoulConfig.get().dialogue.provider = provider.id();
        }
    }

    /**
     * The guard skips this when the dialogue boxes do not exist. The endpoint written is the one
     * for the current provider, so each provider keeps its own URL, key and model.
     */
    private void saveDialogueEndpoint() {
        if (dialogueBaseUrl == null) {
            return;
        }
        CustomSoulConfig.Endpoint endpoint = dialogueEndpoint();
        endpoint.baseUrl = dialogueBaseUrl.m_94155_().strip();
        endpoint.apiKey = dialogueApiKey.m_94155_().strip();
        endpoint.model = dialogueModel.m_94155_().strip();
    }

    /**
     * voiceProvider is assigned in the same buildVoice call as the boxes, so the box check also
     * covers it.
     */
    private void saveVoice() {
        if (voiceBaseUrl == null) {
            return;
        }
        CustomSoulConfig.Voice voice = CustomSoulConfig.get().voice;
        voice.provider = voiceProvider.id();
        voice.baseUrl = voiceBaseUrl.m_94155_().strip();
        voice.ttsUrl = voiceTtsUrl.m_94155_().strip();
        voice.apiKey = voiceApiKey.m_94155_().strip();
        voice.sttModel = voiceSttModel.m_94155_().strip();
        voice.sttLanguage = voiceLanguage.m_94155_().strip();
        voice.ttsModel = voiceTtsModel.m_94155_().strip();
        voice.ttsVoice = voiceTtsVoice.m_94155_().strip();
    }

    /**
     * Requires provider to be set. It is called only from dialogue code that runs after
     * buildDialogue assigned it.
     */
    private CustomSoulConfig.Endpoint dialogueEndpoint() {
        return CustomSoulConfig.get().dialogue.endpoint(provider.id());
    }

    private Component voiceProviderText() {
        return Component.m_237110_("config.customsoul.voice_provider_value", voiceProvider.displayName());
    }

    private Component providerText() {
        return Component.m_237110_("config.customsoul.provider_value", Component.m_237115_(provider.translationKey()));
    }

    private void buildAccount() {
        // The same 22-pixel step is repeated in renderBody; the two must stay equal for the labels
        // to line up with the boxes.
        int step = 22;
        int fieldX = UiKit.fieldX(layout());
        int fieldWidth = UiKit.fieldWidth(layout());
        CustomSoulConfig.ResourceSettings resource = CustomSoulConfig.get().resource;
        // Only one band is taken from the Row; the remaining fields are placed by arithmetic from
        // this y.
        accountFieldY = row.control();
        accountBaseUrl = edit(fieldX, accountFieldY, fieldWidth, "config.customsoul.resource_url", resource.cloudBaseUrl);
        accountApiKey = edit(fieldX, accountFieldY + step, fieldWidth, "config.customsoul.resource_key", resource.apiKey);
        accountUploadUrl = edit(fieldX, accountFieldY + step * 2, fieldWidth,
                "config.customsoul.upload_url", resource.uploadPageUrl);
        accountPrivacyUrl = edit(fieldX, accountFieldY + step * 3, fieldWidth,
                "config.customsoul.privacy_url", resource.privacyPageUrl);
        accountCharacterPath = edit(fieldX, accountFieldY + step * 4, fieldWidth,
                "config.customsoul.character_path", resource.characterListPath);
        accountSkillPath = edit(fieldX, accountFieldY + step * 5, fieldWidth,
                "config.customsoul.skill_path", resource.skillPackListPath);
        // The timeout stepper fills the field column as the seventh entry. With accountFieldY = T,
        // the boxes run from T to T+110, the stepper sits at T+132, and hintY becomes T+156.
        m_142416_(UiKit.stepper(layout(), fieldX, accountFieldY + step * 6,
                fieldWidth,
                "config.customsoul.resource_timeout", () -> resource.timeoutSeconds,
                next -> resource.timeoutSeconds = next, new int[]{15, 30, 60, 90, 120, 180}));
        hintY = accountFieldY + step * 7 + 2;
    }

    private void buildDialogue() {
        CustomSoulConfig.Dialogue dialogue = CustomSoulConfig.get().dialogue;
        // The provider comes from the stored id each time the page is built, including after a
        // provider switch.
        provider = ChatProvider.byId(dialogue.provider);
        int step = 22;
        int fieldX = UiKit.fieldX(layout());
        int fieldWidth = UiKit.fieldWidth(layout());
        dialogueFieldY = row.control();
        // The order matters here. The boxes are first saved into the old provider's endpoint, then
        // the provider advances and its id is stored, and rebuild reloads the boxes from the new
        // endpoint. Saving after the switch would copy the old text into the new provider.
        m_142416_(UiButton.of(providerText(), button -> {
            saveDialogueEndpoint();
            provider = provider.next();
            dialogue.provider = provider.id();
            button.m_93666_(providerText());
            rebuild();
        }).bounds(fieldX, dialogueFieldY, fieldWidth, 20)
                .build().style(UiButton.Style.VALUE));
        CustomSoulConfig.Endpoint endpoint = dialogueEndpoint();
        dialogueBaseUrl = edit(fieldX, dialogueFieldY + step, fieldWidth,
                "config.customsoul.base_url", endpoint.baseUrl);
        dialogueApiKey = edit(fieldX, dialogueFieldY + step * 2, fieldWidth,
                "config.customsoul.api_key", endpoint.apiKey);
        dialogueModel = edit(fieldX, dialogueFieldY + step * 3, fieldWidth,
                "config.customsoul.model", endpoint.model);
        // Right under the model box, in the same column as the endpoint boxes.
        m_142416_(UiButton.of(Component.m_237115_("config.customsoul.test_connection"), button -> testConnection())
                .bounds(fieldX, dialogueFieldY + step * 4, fieldWidth, 20).build());
        // The row reserves the three boxes and the button, so the Advanced heading follows them.
        for (int slot = 0; slot < 4; slot++) {
            row.control();
        }
        // With dialogueFieldY = T, the four reserved bands move the cursor to T+110. The heading
        // goes there, and the controls go at T+124.
        advancedHeaderY = row.header();
        int controls = row.control();
        int third = layout().columnWidth(3);
        // The three advanced controls share one band in three columns.
        m_142416_(UiKit.toggle(layout(), layout().columnX(0, 3), controls, third,
                "config.customsoul.offline", () -> dialogue.offlineEnabled,
                value -> dialogue.offlineEnabled = value));
        m_142416_(UiKit.stepper(layout(), layout().columnX(1, 3), controls, third,
                "config.customsoul.tool_rounds", () -> dialogue.maxToolRounds,
                value -> dialogue.maxToolRounds = value, new int[]{1, 2, 3, 5, 8, 10}));
        m_142416_(UiKit.stepper(layout(), layout().columnX(2, 3), controls, third,
                "config.customsoul.timeout", () -> dialogue.requestTimeoutSeconds,
                value -> dialogue.requestTimeoutSeconds = value, new int[]{15, 30, 60, 90, 120, 180}));
        providerHintY = row.cursor();
    }

    private int providerHintY;

    private void buildVoice() {
        CustomSoulConfig.Voice voice = CustomSoulConfig.get().voice;
        // The preset is derived from the stored voice settings each build, so it follows a
        // provider switch after rebuild.
        voiceProvider = voice.preset();
        int first = row.control();
        int half = layout().columnWidth(2);
        m_142416_(UiKit.toggle(layout(), layout().columnX(0, 2), first, half,
                "config.customsoul.voice_input",
                () -> voice.inputEnabled, value -> voice.inputEnabled = value));
        m_142416_(UiKit.toggle(layout(), layout().columnX(1, 2), first, half,
                "config.customsoul.tts",
                () -> voice.ttsEnabled, value -> voice.ttsEnabled = value));

        int step = 22;
        int fieldX = UiKit.fieldX(layout());
        int fieldWidth = UiKit.fieldWidth(layout());
        int providerY = row.control();
        voiceProviderY = providerY;
        // Advances the preset and resets the voice config to it: both custom URLs are cleared and
        // the STT model, TTS model and TTS voice take the preset's values. The boxes are not
        // copied first, so after rebuild they show these reset config values. The API key and
        // language keep their stored values.
        m_142416_(UiButton.of(voiceProviderText(), button -> {
            voice.provider = voiceProvider.next().id();
            voiceProvider = voice.preset();
            voice.baseUrl = "";
            voice.ttsUrl = "";
            voice.sttModel = voiceProvider.sttModel();
            voice.ttsModel = voiceProvider.ttsModel();
            voice.ttsVoice = voiceProvider.ttsVoice();
            button.m_93666_(voiceProviderText());
            rebuild();
        }).bounds(fieldX, providerY, fieldWidth, 20).build().style(UiButton.Style.VALUE));

        // The third band starts the endpoint boxes. They and everything below are positioned from
        // this y.
        voiceFieldY = row.control();
        voiceBaseUrl = edit(fieldX, voiceFieldY, fieldWidth, "config.customsoul.voice_url", voice.baseUrl);
        // The box gets m_257771_ with the sttEndpoint() string in place of the key's text when
        // that endpoint is not blank.
        voiceBaseUrl.m_257771_(Component.m_237113_(voice.sttEndpoint().isBlank()
                ? Component.m_237115_("config.customsoul.voice_url").getString()
                : voice.sttEndpoint()));
        voiceTtsUrl = edit(fieldX, voiceFieldY + step, fieldWidth,
                "config.customsoul.tts_url", voice.ttsUrl);
        // Handles the TTS box the same way, falling back to the tts_url key text when
        // ttsEndpoint() is blank.
        voiceTtsUrl.m_257771_(Component.m_237113_(voice.ttsEndpoint().isBlank()
                ? Component.m_237115_("config.customsoul.tts_url").getString()
                : voice.ttsEndpoint()));
        voiceApiKey = edit(fieldX, voiceFieldY + step * 2, fieldWidth,
                "config.customsoul.voice_key", voice.apiKey);
        // The fourth and fifth rows split into two sub-fields each. The model and voice boxes
        // start from the effective values rather than the raw fields.
        voiceSttModel = edit(UiKit.subFieldX(layout(), 0, 2),
                voiceFieldY + step * 3,
                UiKit.subFieldWidth(layout(), 2),
                "config.customsoul.stt_model", voice.effectiveSttModel());
        voiceLanguage = edit(UiKit.subFieldX(layout(), 1, 2),
                voiceFieldY + step * 3,
                UiKit.subFieldWidth(layout(), 2),
                "config.customsoul.stt_language", voice.sttLanguage);
        voiceTtsModel = edit(UiKit.subFieldX(layout(), 0, 2),
                voiceFieldY + step * 4,
                UiKit.subFieldWidth(layout(), 2),
                "config.customsoul.tts_model", voice.effectiveTtsModel());
        voiceTtsVoice = edit(UiKit.subFieldX(layout(), 1, 2),
                voiceFieldY + step * 4,
                UiKit.subFieldWidth(layout(), 2),
                "config.customsoul.tts_voice", voice.effectiveTtsVoice());

        // Placed 4 pixels below a sixth 22-pixel step. With voiceFieldY = V, the steppers sit at
        // V+114 and the hint at V+136.
        int steppers = voiceFieldY + step * 5 + 4;
        m_142416_(UiKit.stepper(layout(), layout().columnX(0, 2), steppers, half,
                "config.customsoul.voice_recording", () -> voice.maxRecordingSeconds,
                value -> voice.maxRecordingSeconds = value, new int[]{3, 5, 10, 20, 30, 45, 60}));
        m_142416_(UiKit.stepper(layout(), layout().columnX(1, 2), steppers, half,
                "config.customsoul.voice_timeout", () -> voice.requestTimeoutSeconds,
                value -> voice.requestTimeoutSeconds = value, new int[]{15, 30, 60, 90, 120, 180}));
        voiceHintY = steppers + step;
    }

    @Override
    protected void renderBody(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Every y used here must match the offsets the build methods used, or the labels drift
        // away from their controls.
        switch (section) {
            case ACCOUNT -> {
                int step = 22;
                UiKit.fieldLabel(graphics, f_96547_, layout(), accountFieldY,
                        "config.customsoul.resource_url");
                UiKit.fieldLabel(graphics, f_96547_, layout(),
                        accountFieldY + step, "config.customsoul.resource_key");
                UiKit.fieldLabel(graphics, f_96547_, layout(),
                        accountFieldY + step * 2, "config.customsoul.upload_url");
                UiKit.fieldLabel(graphics, f_96547_, layout(),
                        accountFieldY + step * 3, "config.customsoul.privacy_url");
                UiKit.fieldLabel(graphics, f_96547_, layout(),
                        accountFieldY + step * 4, "config.customsoul.character_path");
                UiKit.fieldLabel(graphics, f_96547_, layout(),
                        accountFieldY + step * 5, "config.customsoul.skill_path");
                UiKit.fieldLabel(graphics, f_96547_, layout(),
                        accountFieldY + step * 6, "config.customsoul.resource_timeout");
                hint(graphics, "screen.customsoul.resource_settings_hint");
            }
            case DIALOGUE -> {
                // There is no label for the test-connection button row, which lies at
                // dialogueFieldY + 88.
                int step = 22;
                UiKit.fieldLabel(graphics, f_96547_, layout(),
                        dialogueFieldY, "config.customsoul.provider");
                UiKit.fieldLabel(graphics, f_96547_, layout(),
                        dialogueFieldY + step, "config.customsoul.base_url");
                UiKit.fieldLabel(graphics, f_96547_, layout(),
                        dialogueFieldY + step * 2, "config.customsoul.api_key");
                UiKit.fieldLabel(graphics, f_96547_, layout(),
                        dialogueFieldY + step * 3, "config.customsoul.model");
                UiKit.section(graphics, f_96547_, layout(),
                        advancedHeaderY, Component.m_237115_("config.customsoul.advanced_section"));
            }
            case APPEARANCE -> {
                UiKit.section(graphics, f_96547_, layout(),
                        appearanceWindowHeaderY, Component.m_237115_("config.customsoul.section_window"));
                UiKit.section(graphics, f_96547_, layout(),
                        appearanceContentHeaderY, Component.m_237115_("config.customsoul.section_content"));
                // Compares the live opacity value, so the warning changes as soon as the stepper
                // moves below the threshold.
                boolean dim = UiKit.opacity() < UiTheme.LOW_OPACITY_THRESHOLD;
                // 窗口不透明度过低时显示警告，但不改动用户的选择。
                UiKit.hint(graphics, f_96547_, layout(),
                        hintY, Component.m_237115_(dim
                                ? "config.customsoul.window_opacity_warning"
                                : "config.customsoul.window_opacity_hint"));
            }
            case CAPABILITY -> {
                UiKit.section(graphics, f_96547_, layout(),
                        capabilitySkillHeaderY, Component.m_237115_("config.customsoul.skills_section"));
                UiKit.section(graphics, f_96547_, layout(),
                        capabilityMemoryHeaderY, Component.m_237115_("config.customsoul.memory_advanced_section"));
            }
            // These three sections draw through hint(), so they rely on their build methods having
            // set hintY.
            case FEEDING -> hint(graphics, "config.customsoul.feeding_cooldown_hint");
            case BUILD -> hint(graphics, "config.customsoul.build_safety_hint");
            case PRIVACY -> hint(graphics, "config.customsoul.log_entries_hint");
            case KEYS -> renderKeys(graphics);
            case VOICE -> {
                int step = 22;
                UiKit.fieldLabel(graphics, f_96547_, layout(),
                        voiceProviderY, "config.customsoul.voice_provider");
                UiKit.fieldLabel(graphics, f_96547_, layout(),
                        voiceFieldY, "config.customsoul.voice_url");
                UiKit.fieldLabel(graphics, f_96547_, layout(),
                        voiceFieldY + step, "config.customsoul.tts_url");
                UiKit.fieldLabel(graphics, f_96547_, layout(),
                        voiceFieldY + step * 2, "config.customsoul.voice_key");
                UiKit.subFieldLabel(graphics, f_96547_, layout(), 0, 2,
                        voiceFieldY + step * 3, "config.customsoul.stt_model");
                UiKit.subFieldLabel(graphics, f_96547_, layout(), 1, 2,
                        voiceFieldY + step * 3, "config.customsoul.stt_language");
                UiKit.subFieldLabel(graphics, f_96547_, layout(), 0, 2,
                        voiceFieldY + step * 4, "config.customsoul.tts_model");
                UiKit.subFieldLabel(graphics, f_96547_, layout(), 1, 2,
                        voiceFieldY + step * 4, "config.customsoul.tts_voice");
                // The FISH hint takes precedence. The custom hint shows only when
                // needsAnyEndpoint() is true, and otherwise no hint is drawn.
                if (voiceProvider.ttsStyle() == VoiceProvider.TtsStyle.FISH) {
                    UiKit.hint(graphics, f_96547_, layout(), voiceHintY,
                            Component.m_237115_("config.customsoul.voice_fish_hint"));
                } else if (voiceProvider.needsAnyEndpoint()) {
                    UiKit.hint(graphics, f_96547_, layout(), voiceHintY,
                            Component.m_237115_("config.customsoul.voice_custom_hint"));
                }
            }
            default -> {
            }
        }
    }

    /**
     * The positive-y check skips drawing when hintY still holds its -1 default.
     */
    private void hint(GuiGraphics graphics, String key) {
        if (hintY > 0) {
            UiKit.hint(graphics, f_96547_,
                    layout(), hintY, Component.m_237115_(key));
        }
    }

    private void renderKeys(GuiGraphics graphics) {
        int y = layout().top();
        // Draws one 12-pixel line per mapping, with the name on the left and the binding flush to
        // the right edge.
        for (KeyMapping mapping : KeyConflictDetector.ourMappings()) {
            // When m_90862_() is true, the keys_unbound text is shown and coloured WARN instead of
            // the bound key.
            Component binding = mapping.m_90862_()
                    ? Component.m_237115_("screen.customsoul.keys_unbound")
                    : mapping.getKey().m_84875_();
            graphics.m_280614_(f_96547_, Component.m_237115_(mapping.m_90860_()), layout().left(),
                    y, UiKit.LABEL, false);
            String text = binding.getString();
            // x is the content's right edge minus m_92895_(text), so each binding ends at the
            // right edge.
            graphics.m_280056_(f_96547_, text, layout().left() + layout().contentWidth()
                    - f_96547_.m_92895_(text), y, mapping.m_90862_() ? UiKit.WARN : UiKit.VALUE, false);
            y += 12;
        }
        // A 6-pixel gap separates the mapping list from the warnings.
        y += 6;
        if (KeyConflictDetector.vexLoaded()) {
            graphics.m_280614_(f_96547_, Component.m_237115_("screen.customsoul.keys_vex_detected"),
                    layout().left(), y, UiKit.WARN, false);
            y += 12;
        }
        for (KeyConflictDetector.Conflict conflict : KeyConflictDetector.detect()) {
            // Conflict lines stop once y passes footerY - 50, keeping them above the controls
            // button placed at footerY - 44. Extra conflicts are dropped silently.
            if (y > layout().footerY() - 50) {
                break;
            }
            graphics.m_280614_(f_96547_, Component.m_237113_("- ").m_7220_(conflict.message()),
                layout().left(), y, UiKit.ERROR, false);
            y += 12;
        }
    }
    /**
     * Every box is 20 pixels high and uses its key both for the constructor message and for
     * m_257771_. It is set to 2048 through m_94199_ before its text, and a null config string
     * becomes empty text.
     */
    private UiTextBox edit(int x, int y, int width, String hintKey, String value) {
        UiTextBox box = m_142416_(new UiTextBox(x, y, width, 20, Component.m_237115_(hintKey)));
        box.m_257771_(Component.m_237115_(hintKey));
        box.m_94199_(2048);
        box.m_94144_(value == null ? "" : value);
        return box;
    }

    /**
     * These shortcuts re-read CustomSoulConfig.get() on every call, so the lambdas always see the
     * current config object.
     */
    private static CustomSoulConfig.Build build() {
        return CustomSoulConfig.get().skill.build;
    }

    private static CustomSoulConfig.Privacy privacy() {
        return CustomSoulConfig.get().privacy;
    }

    /**
     * Maps a toggle key to its config flag. Any key not listed, including game_state, falls to the
     * default and reads gameStateEnabled.
     */
    private static boolean capabilityGetter(String key) {
        CustomSoulConfig.Data data = CustomSoulConfig.get();
        return switch (key) {
            case "config.customsoul.build" -> data.skill.build.enabled;
            case "config.customsoul.goto" -> data.skill.gotoEnabled;
            case "config.customsoul.cross_dimension" -> data.skill.crossDimensionEnabled;
            case "config.customsoul.memory_auto" -> data.memory.autoWrite;
            case "config.customsoul.memory" -> data.memory.enabled;
            case "config.customsoul.reminders" -> data.context.remindersEnabled;
            default -> data.context.gameStateEnabled;
        };
    }

    /**
     * The cases must mirror capabilityGetter exactly. An unlisted key writes gameStateEnabled, as
     * the getter reads it.
     */
    private static void capabilitySetter(String key, boolean value) {
        CustomSoulConfig.Data data = CustomSoulConfig.get();
        switch (key) {
            case "config.customsoul.build" -> data.skill.build.enabled = value;
            case "config.customsoul.goto" -> data.skill.gotoEnabled = value;
            case "config.customsoul.cross_dimension" -> data.skill.crossDimensionEnabled = value;
            case "config.customsoul.memory_auto" -> data.memory.autoWrite = value;
            case "config.customsoul.memory" -> data.memory.enabled = value;
            case "config.customsoul.reminders" -> data.context.remindersEnabled = value;
            default -> data.context.gameStateEnabled = value;
        }
    }
}
