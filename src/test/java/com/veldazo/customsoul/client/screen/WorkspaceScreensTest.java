/*
 * Drives the workspace screens the way a player would, sending key, click, focus, type, press,
 * scroll, bind and esc lines through game.type. It then checks the outcome on the server agent, in
 * config and repositories on disk, and in the text and widgets the current screen exposes. All
 * tests share one game started once, with one agent spawned at the start. Changes a test makes to
 * config, skills, owned agents or dance settings can therefore be seen by later tests.
 * Asynchronous results are awaited with until, which ticks the game and gives up after 400 ticks.
 */
package com.veldazo.customsoul.client.screen;

import com.veldazo.customsoul.agent.AgentSelection;
import com.veldazo.customsoul.brain.DialogueMetrics;
import com.veldazo.customsoul.build.BuildManager;
import com.veldazo.customsoul.client.CharacterPacks;
import com.veldazo.customsoul.client.KeyConflictDetector;
import com.veldazo.customsoul.client.avatar.DanceMotionCache;
import com.veldazo.customsoul.client.dialogue.ClientDialogueStore;
import com.veldazo.customsoul.config.CustomSoulConfig;
import com.veldazo.customsoul.entity.AgentEntity;
import com.veldazo.customsoul.entity.AgentMoveState;
import com.veldazo.customsoul.memory.MemoryCategory;
import com.veldazo.customsoul.memory.MemoryEntry;
import com.veldazo.customsoul.memory.MemoryRepository;
import com.veldazo.customsoul.mmd.DanceProject;
import com.veldazo.customsoul.mmd.DanceProjectManager;
import com.veldazo.customsoul.network.CustomSoulNetwork.DialogueState;
import com.veldazo.customsoul.resource.InstalledPack;
import com.veldazo.customsoul.resource.LocalResourceManager;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraftforge.fml.loading.FMLPaths;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import standin.ClientInput;
import standin.Game;
import standin.chatapi.ChatApiStandIn;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Each workspace page used the way the launcher's client input drives it: opened with a key,
 * clicked and typed into, with the result read back from the server and from the text the screen
 * draws. One game with one owned agent serves every test.
 */
class WorkspaceScreensTest {
    private static Game game;

    @BeforeAll
    static void startGame() {
        game = Game.start();
        game.type("/csi agent spawn");
    }

    @AfterAll
    static void stopGame() {
        game.stop();
    }

    @BeforeEach
    void noScreen() {
        // Passes null to m_91152_ before every test, so no test depends on the screen an earlier
        // one ended on.
        Minecraft.m_91087_().m_91152_(null);
    }

    @Test
    void keyOpensTheWorkspaceWhoseSidebarReachesEveryPageAndOverviewCommandsMoveTheAgent() {
        game.type("key key.customsoul.agent_manager");
        assertInstanceOf(AgentsScreen.class, screen());
        // Clicks each page's sidebar label in enum order and checks the workspace reports that
        // page, so a page without a reachable sidebar button fails here.
        for (WorkspaceScreen.Page page : WorkspaceScreen.Page.values()) {
            game.type("click " + page.label().getString());
            assertEquals(page, ((WorkspaceScreen) screen()).page());
        }
        // One esc from a workspace page leads to the overview, and a second esc leaves no screen
        // at all.
        game.type("esc");
        assertInstanceOf(OverviewScreen.class, screen());
        // Follow and Wait are asserted on the server agent straight after the click, with no until
        // between them.
        game.type("click " + label("screen.customsoul.command.follow"));
        assertEquals(AgentMoveState.FOLLOW, serverAgent().getMoveState());
        game.type("click " + label("screen.customsoul.command.wait"));
        assertEquals(AgentMoveState.WAIT, serverAgent().getMoveState());
        game.type("esc");
        assertNull(screen());
    }

    @Test
    void agentsPageSpawnsSelectsAndOpensTheAgentsTools() {
        game.type("key key.customsoul.agent_manager");
        // The owned count is read before spawning, so the check holds however many agents earlier
        // tests left.
        int owned = ClientAgentSelection.owned().size();
        game.type("click " + label("screen.customsoul.spawn"));
        assertEquals(owned + 1, ClientAgentSelection.owned().size());
        game.type("click " + label("screen.customsoul.nav_agents"));
        // The list is read after returning to the agents page, and its second entry is the one
        // selected.
        List<AgentEntity> agents = ClientAgentSelection.owned();
        AgentEntity second = agents.get(1);
        // Counts how many of the first two agents share the second one's name, giving the number
        // after # on its button. With both named Scout the button reads "Scout #2"; with different
        // names it ends in "#1".
        long sameName = agents.subList(0, 2).stream().filter(agent -> agent.getInstanceName().equals(second.getInstanceName())).count();
        game.type("click " + second.getInstanceName() + " #" + sameName);
        // Selection is confirmed on the server, and the page must then show the selected agent's
        // avatar id.
        assertEquals(second, serverAgent());
        assertTrue(text().contains(second.getAvatarId()));
        game.type("click " + label("screen.customsoul.model_selection"));
        assertInstanceOf(ModelSelectionScreen.class, screen());
        // Each tool screen is left with Done, after which the next tool's button on the agents
        // page is clicked.
        game.type("click " + label("gui.done"));
        game.type("click " + label("screen.customsoul.persona_editor"));
        assertInstanceOf(PersonaEditorScreen.class, screen());
        game.type("click " + label("gui.done"));
        game.type("click " + label("screen.customsoul.reminders"));
        assertInstanceOf(ReminderManagementScreen.class, screen());
        game.type("click " + label("gui.done"));
        game.type("click " + label("screen.customsoul.guide"));
        assertTrue(text().contains(label("guide.customsoul.section.skills")));
        // At GUI scale 4 on a 1920x1080 window the prose wraps; scrolled to the end, the last line
        // shows above the scroll hint.
        screen().init(Minecraft.m_91087_(), 480, 270);
        // Forty steps of scroll -1 are relied on to reach the end of the guide.
        for (int step = 0; step < 40; step++) {
            game.type("scroll -1");
        }
        GuiGraphics graphics = new GuiGraphics();
        // Rendering into a fresh GuiGraphics records each drawn text with its y, which the two
        // lookups below read. The mouse position -1,-1 is outside the screen.
        screen().m_88315_(graphics, -1, -1, 0.0F);
        int lastY = graphics.texts().stream().filter(text -> text.text().equals(label("guide.customsoul.phrase.6"))).findFirst().orElseThrow().y();
        int hintY = graphics.texts().stream().filter(text -> text.text().equals(label("screen.customsoul.scroll_hint"))).findFirst().orElseThrow().y();
        // The last line's y plus 9 must not pass the hint's y. A last line at 240 with the hint at
        // 249 passes; with the hint at 245 it fails.
        assertTrue(lastY + 9 <= hintY, "last line at " + lastY + ", hint at " + hintY);
    }

    @Test
    void chatSendsTheTypedMessageShowsTheReplyAndStops() throws Exception {
        AgentEntity agent = ClientAgentSelection.resolve();
        // Request id taken before Send is clicked with no text; if that click started a request,
        // the id would differ afterwards.
        UUID before = ClientDialogueStore.snapshot(agent.m_20148_()).requestId();
        game.type("key key.customsoul.agent_manager");
        game.type("click " + label("screen.customsoul.nav_chat"));
        game.type("click " + label("screen.customsoul.send"));
        assertEquals(before, ClientDialogueStore.snapshot(agent.m_20148_()).requestId());
        // Field 1 is the chat input, and enter sends what was typed.
        game.type("focus 1");
        game.type("type hello there");
        game.type("press enter");
        until(() -> ClientDialogueStore.snapshot(agent.m_20148_()).state() == DialogueState.COMPLETED);
        // The reply text comes from the dialogue store's last entry and must appear on screen
        // after the agent's name, alongside "Player: hello there".
        List<String> lines = ClientDialogueStore.snapshot(agent.m_20148_()).entries().stream().map(entry -> entry.content()).toList();
        String shown = String.join(" ", ClientInput.screenText());
        assertTrue(shown.contains("Player: hello there") && shown.contains(agent.getInstanceName() + ": " + lines.get(lines.size() - 1)), shown);

        // A local chat server whose baseUrl() is written into the ollama endpoint, with the
        // provider switched to ollama for this part only.
        ChatApiStandIn api = ChatApiStandIn.start(0);
        CustomSoulConfig.Dialogue dialogue = CustomSoulConfig.get().dialogue;
        String provider = dialogue.provider;
        dialogue.provider = "ollama";
        dialogue.endpoint("ollama").baseUrl = api.baseUrl();
        dialogue.endpoint("ollama").model = "standin-chat";
        // Ten seconds of delay keep the request open, leaving time for Stop to cancel it partway.
        api.slow(10_000);
        try {
            game.type("type take your time");
            game.type("press enter");
            // Waits until the server has received the request, so Stop acts on a running request
            // rather than racing its start.
            until(() -> api.requests() > 0);
            // The cancelled counter is read just before Stop, so exactly one new cancellation is
            // expected whatever earlier tests recorded.
            long cancelled = DialogueMetrics.snapshot().cancelled();
            game.type("click " + label("screen.customsoul.stop_response"));
            until(() -> ClientDialogueStore.snapshot(agent.m_20148_()).state() == DialogueState.CANCELLED);
            assertEquals(cancelled + 1, DialogueMetrics.snapshot().cancelled());
        } finally {
            // Runs even if an assertion failed: clears the endpoints set above, restores the
            // provider, and removes the delay before stopping the server.
            dialogue.endpoints.clear();
            dialogue.provider = provider;
            api.slow(0);
            api.stop();
        }
    }

    @Test
    void memoriesAreAddedEditedSearchedDeletedAndClearedFromThePage() {
        AgentEntity agent = ClientAgentSelection.resolve();
        MemoryRepository memories = MemoryRepository.get(game.server(), Game.PLAYER_UUID);
        game.type("key key.customsoul.agent_manager");
        game.type("click " + label("screen.customsoul.nav_memory"));
        game.type("click " + label("action.customsoul.add"));
        // Saving the empty add form shows the memory_empty message instead of storing an entry.
        game.type("click " + label("gui.save"));
        assertTrue(text().contains(label("message.customsoul.memory_empty")));
        // Field 2 of the add form holds the memory's content.
        game.type("focus 2");
        game.type("type Likes apples");
        game.type("click " + label("gui.save"));
        until(() -> hasWidget("Likes apples"));
        game.type("click Likes apples");
        game.type("click " + label("action.customsoul.edit"));
        // Field 1 of the edit form holds the importance. One backspace removes its last character
        // and 5 is typed, so any one-digit value becomes 5.
        game.type("focus 1");
        game.type("press backspace");
        game.type("type 5");
        game.type("click " + label("gui.save"));
        until(() -> memories.list(agent.m_20148_()).stream().anyMatch(entry -> entry.importance() == 5));
        assertEquals(List.of("Likes apples"), memories.list(agent.m_20148_()).stream().map(MemoryEntry::content).toList());
        // Back on the list, field 1 is the search box; searching for pears finds nothing and shows
        // search_empty.
        game.type("focus 1");
        game.type("type pears");
        game.type("click " + label("screen.customsoul.search"));
        until(() -> text().contains(label("screen.customsoul.search_empty")));

        // Opening the memory page again brings the list back before the typed search and the
        // timeline view are checked.
        game.type("click " + label("screen.customsoul.nav_memory"));
        until(() -> hasWidget("Likes apples"));
        game.type("focus 1");
        game.type("type apples");
        game.type("click Likes apples");
        game.type("click " + label("screen.customsoul.memory_view_timeline"));
        // After switching to the timeline view, the typed query apples must still be shown.
        assertTrue(text().contains("apples"), "the typed search is kept");
        game.type("click " + label("action.customsoul.delete"));
        until(() -> memories.list(agent.m_20148_()).isEmpty());
        // Added straight to the repository, so Clear is tested on an entry the page did not
        // create.
        memories.add(agent.m_20148_(), MemoryCategory.FACT, "Likes pears", 3);
        game.type("click " + label("action.customsoul.clear"));
        until(() -> memories.list(agent.m_20148_()).isEmpty());
    }

    @Test
    void skillsPageTogglesTheAgentsSkillAndSavesTheGlobalSwitch() throws IOException {
        AgentEntity agent = ClientAgentSelection.resolve();
        // The current flag is read first because the click flips it, whatever value earlier tests
        // left.
        boolean building = CustomSoulConfig.get().skill.build.enabled;
        game.type("key key.customsoul.agent_manager");
        game.type("click " + label("screen.customsoul.nav_skills"));
        until(() -> hasWidget("Attack"));
        game.type("click Attack");
        until(() -> agent.getEnabledSkills().contains("core.attack"));
        game.type("click " + label("config.customsoul.build"));
        // The click changes the in-memory config at once. Save followed by CustomSoulConfig.load
        // shows the flipped value was written to disk and reads back.
        assertEquals(!building, CustomSoulConfig.get().skill.build.enabled);
        game.type("click " + label("gui.save"));
        CustomSoulConfig.load();
        assertEquals(!building, CustomSoulConfig.get().skill.build.enabled);
    }

    @Test
    void dancePagePlaysStopsRetunesAndEditsTheProject() {
        AgentEntity agent = ClientAgentSelection.resolve();
        game.type("key key.customsoul.agent_manager");
        game.type("click " + label("screen.customsoul.nav_dance"));
        // > moves to the next project, which the wait below expects to be wave, and the loop
        // button is clicked before Play.
        game.type("click >");
        game.type("click " + label("screen.customsoul.dance_loop"));
        game.type("click " + label("screen.customsoul.dance_play"));
        until(() -> agent.getDanceProject().equals("wave"));
        // With loop switched off, the client stops the dance when its motion has played.
        until(() -> agent.getDanceProject().isEmpty());

        // < goes back to bounce. The speed button's label is built with describeSpeed(1.0F), and
        // clicking it must set the speed to 1.25.
        game.type("click <");
        game.type("click " + label("screen.customsoul.dance_play"));
        until(() -> agent.getDanceProject().equals("bounce"));
        game.type("click " + Component.m_237110_("screen.customsoul.dance_speed", DanceProject.describeSpeed(1.0F)).getString());
        until(() -> agent.getDanceSpeed() == 1.25F);
        game.type("click " + label("screen.customsoul.dance_stop"));
        until(() -> agent.getDanceProject().isEmpty());

        // Field 1 of the editor is the project name. It is cleared with one backspace per
        // character of the saved name before Bouncy is typed, and the saved name is then read back
        // from disk.
        game.type("click " + label("screen.customsoul.dance_edit"));
        game.type("focus 1");
        for (int i = 0; i < DanceProjectManager.load("bounce").orElseThrow().name().length(); i++) {
            game.type("press backspace");
        }
        game.type("type Bouncy");
        game.type("click " + label("gui.save"));
        assertTrue(text().contains(label("screen.customsoul.dance_saved")));
        assertEquals("Bouncy", DanceProjectManager.load("bounce").orElseThrow().name());
    }

    @Test
    void danceWaitsForEveryClipAndItsCameraGoesBackToThePlayerAfterANearerAgentTookOver() throws IOException {
        // Writes a project named zoom with two clips, camera on and loop off. The long clip has
        // 100000 keys: 54 + 111 * 100000 = 11100054 bytes, lasting 99999 / 30, about 3333 seconds.
        Path project = DanceProjectManager.root().resolve("zoom");
        Files.createDirectories(project);
        Files.write(project.resolve("short.vmd"), vmd(2));
        Files.write(project.resolve("long.vmd"), vmd(100_000));
        Files.writeString(project.resolve("project.json"), """
                {"loop":false,"cameraEnabled":true,"actions":[{"motion":"short.vmd"},{"motion":"long.vmd"}]}
                """);
        // near is the agent selected before the move. The player steps to x 12.5, spawns far
        // there, and then returns to x 0.5.
        AgentEntity near = serverAgent();
        game.player().m_6034_(12.5, 64, 0.5);
        game.type("/csi agent spawn");
        AgentEntity far = serverAgent();
        try {
            game.type("/csi stop");
            game.player().m_6034_(0.5, 64, 0.5);
            // The short clip has played while the long one is still loading; the dance goes on.
            game.type("/csi dance play zoom");
            // Each poll also asserts that far still has zoom, so the dance ending after the short
            // clip fails at once instead of timing out.
            until(() -> {
                assertEquals("zoom", far.getDanceProject());
                return DanceMotionCache.clip("zoom", "long.vmd").isPresent();
            });
            // While far dances, m_91288_ is far; once near starts the same dance it becomes near,
            // and after both stop it equals f_91074_ again.
            assertEquals(far, Minecraft.m_91087_().m_91288_());
            game.type("/csi agent select " + near.getInstanceId());
            game.type("/csi dance play zoom");
            until(() -> Minecraft.m_91087_().m_91288_() == near);
            game.type("/csi dance stop");
            game.type("/csi agent select " + far.getInstanceId());
            game.type("/csi dance stop");
            assertEquals(Minecraft.m_91087_().f_91074_, Minecraft.m_91087_().m_91288_());
        } finally {
            // The Dance page starts from the agent's last loop setting; a looping dance sets it back.
            for (AgentEntity agent : List.of(far, near)) {
                game.type("/csi agent select " + agent.getInstanceId());
                game.type("/csi dance play bounce");
                game.type("/csi dance stop");
            }
            // Walks the project folder in reverse order, so each file is deleted before the folder
            // that holds it.
            try (Stream<Path> files = Files.walk(project)) {
                for (Path file : files.sorted(Comparator.reverseOrder()).toList()) {
                    Files.delete(file);
                }
            }
        }
    }

    @Test
    void buildPageCancelsAndUndoesTheRunningBuild() {
        BuildManager builds = BuildManager.get();
        // A fresh Build config with no preview ticks and one block per tick, so the build is still
        // running when Cancel is clicked.
        CustomSoulConfig.get().skill.build = new CustomSoulConfig.Build();
        CustomSoulConfig.get().skill.build.ghostPreviewTicks = 0;
        CustomSoulConfig.get().skill.build.blocksPerTick = 1;
        game.type("/csi build start");
        game.type("key key.customsoul.agent_manager");
        game.type("click " + label("screen.customsoul.nav_build"));
        // Cancel is clicked only once progress is above 0 and its widget's f_93623_ is set. Undo
        // likewise waits for the job to end and its f_93623_ to be set, and after undoing,
        // f_93623_ must be cleared.
        until(() -> builds.activeJobProgress(Game.PLAYER_UUID) > 0 && widget(label("screen.customsoul.build_cancel")).f_93623_);
        game.type("click " + label("screen.customsoul.build_cancel"));
        until(() -> !builds.hasActiveJob(Game.PLAYER_UUID) && widget(label("screen.customsoul.build_undo")).f_93623_);
        game.type("click " + label("screen.customsoul.build_undo"));
        until(() -> !builds.hasUndoRecord(Game.PLAYER_UUID) && !widget(label("screen.customsoul.build_undo")).f_93623_);
    }

    @Test
    void resourcesImportsALocalPackAppliesItAndRescansTheDisk() throws IOException {
        // Writes a block-model pack named Hero before the resource center opens, so import_local
        // lists it.
        CharacterPacks.geo("test:hero", "Hero");
        game.type("key key.customsoul.resource_center");
        game.type("click " + label("screen.customsoul.view.cloud"));
        game.type("click " + label("screen.customsoul.import_local"));
        assertTrue(hasWidget("Hero"));
        game.type("click Hero");
        game.type("click " + label("screen.customsoul.apply"));
        until(() -> ClientAgentSelection.resolve().getAvatarId().equals("test:hero"));

        // The installed copy is found by its id and its folder deleted bottom-up; Refresh then
        // rescans, and the Hero widget must be gone.
        InstalledPack pack = LocalResourceManager.installed().stream().filter(value -> value.id().equals("test:hero")).findFirst().orElseThrow();
        try (Stream<Path> files = Files.walk(pack.directory())) {
            for (Path file : files.sorted(Comparator.reverseOrder()).toList()) {
                Files.delete(file);
            }
        }
        game.type("click " + label("screen.customsoul.refresh"));
        assertFalse(hasWidget("Hero"));
    }

    @Test
    void settingsShowEveryTabSaveTheTypedModelAndListKeyConflicts() throws IOException {
        game.type("key key.customsoul.config");
        // Clicking each settings tab's label must show that tab's own hint text.
        for (SettingsScreen.Section section : SettingsScreen.Section.values()) {
            game.type("click " + label(section.labelKey()));
            assertTrue(text().contains(label(section.hintKey())), section.name());
        }
        CustomSoulConfig.Voice voice = CustomSoulConfig.get().voice;
        String voiceProvider = voice.provider;
        // With the provider set to fish, the voice tab must show no overlapping widgets. Its Fish
        // Audio hint must sit at or below m_252907_ + m_93694_ of the voice_recording widget.
        voice.provider = "fish";
        try {
            game.type("click " + label(SettingsScreen.Section.VOICE.labelKey()));
            assertNoWidgetsOverlap();
            GuiGraphics graphics = new GuiGraphics();
            screen().m_88315_(graphics, -1, -1, 0.0F);
            int hintY = graphics.texts().stream().filter(text -> text.text().startsWith("Fish Audio:")).findFirst().orElseThrow().y();
            AbstractWidget steppers = widget(label("config.customsoul.voice_recording"));
            assertTrue(hintY >= steppers.m_252907_() + steppers.m_93694_(), "hint at " + hintY);
        } finally {
            voice.provider = voiceProvider;
        }
        game.type("click " + label(SettingsScreen.Section.DIALOGUE.labelKey()));
        assertNoWidgetsOverlap();
        // Field 3 on the dialogue tab takes the model name, and Save must write it, quoted, into
        // customsoul/config.json.
        game.type("focus 3");
        game.type("type standin-model");
        game.type("click " + label("gui.save"));
        assertTrue(Files.readString(FMLPaths.CONFIGDIR.get().resolve("customsoul/config.json")).contains("\"standin-model\""));

        ChatApiStandIn api = ChatApiStandIn.start(0);
        CustomSoulConfig.Dialogue dialogue = CustomSoulConfig.get().dialogue;
        // Points the current provider's endpoint at the local chat server so Test connection gets
        // probe_ok; the endpoints are cleared again afterwards.
        dialogue.endpoint(dialogue.provider).baseUrl = api.baseUrl();
        dialogue.endpoint(dialogue.provider).model = "standin-chat";
        try {
            game.type("click " + label(SettingsScreen.Section.DIALOGUE.labelKey()));
            game.type("click " + label("config.customsoul.test_connection"));
            until(() -> text().contains(label("message.customsoul.probe_ok")));
        } finally {
            dialogue.endpoints.clear();
            api.stop();
        }

        // Binding both keys to v makes KeyConflictDetector report a conflict, and the Keys tab
        // must list the first one prefixed with "- ". Both bindings are set back to none
        // afterwards.
        game.type("bind key.customsoul.agent_manager v");
        game.type("bind key.customsoul.voice_input v");
        try {
            game.type("click " + label(SettingsScreen.Section.KEYS.labelKey()));
            assertTrue(text().contains("- " + KeyConflictDetector.detect().get(0).message().getString()));
        } finally {
            game.type("bind key.customsoul.agent_manager none");
            game.type("bind key.customsoul.voice_input none");
        }
    }

    /** A VMD motion of one bone keyed at frames 0 to keys - 1, so it lasts (keys - 1) / 30 seconds. */
    private static byte[] vmd(int keys) {
        // 54 bytes of header plus 111 bytes per key. The header text goes at the start, the key
        // count at offset 50, and each key's frame number at offset 15 of its record; every other
        // byte stays zero. vmd(2) is 276 bytes with frames 0 and 1.
        ByteBuffer vmd = ByteBuffer.allocate(54 + 111 * keys).order(ByteOrder.LITTLE_ENDIAN);
        vmd.put("Vocaloid Motion Data 0002".getBytes(StandardCharsets.US_ASCII)).putInt(50, keys);
        for (int key = 0; key < keys; key++) {
            vmd.putInt(54 + 111 * key + 15, key);
        }
        return vmd.array();
    }

    private static void assertNoWidgetsOverlap() {
        List<AbstractWidget> widgets = screen().widgets();
        // Compares each pair once on both axes with strict comparisons. A widget at 0 with length
        // 20 and one at 20 only touch and pass, while one at 19 overlaps.
        for (int first = 0; first < widgets.size(); first++) {
            for (int second = first + 1; second < widgets.size(); second++) {
                AbstractWidget a = widgets.get(first);
                AbstractWidget b = widgets.get(second);
                assertFalse(a.m_252754_() < b.m_252754_() + b.m_5711_() && b.m_252754_() < a.m_252754_() + a.m_5711_()
                        && a.m_252907_() < b.m_252907_() + b.m_93694_() && b.m_252907_() < a.m_252907_() + a.m_93694_(),
                        a.m_6035_().getString() + " overlaps " + b.m_6035_().getString());
            }
        }
    }

    private static Screen screen() {
        return Minecraft.m_91087_().screen;
    }

    private static List<String> text() {
        return ClientInput.screenText();
    }

    private static String label(String key) {
        return Component.m_237115_(key).getString();
    }

    private static AbstractWidget widget(String label) {
        // Throws when no widget carries exactly this label, so a missing button fails where it is
        // looked up.
        return screen().widgets().stream().filter(value -> value.m_6035_().getString().equals(label)).findFirst().orElseThrow();
    }

    private static boolean hasWidget(String label) {
        return screen().widgets().stream().anyMatch(value -> value.m_6035_().getString().equals(label));
    }

    private static AgentEntity serverAgent() {
        return AgentSelection.get(game.player()).orElseThrow();
    }

    private static void until(BooleanSupplier done) {
        // Checks before each tick and sleeps 2 ms between ticks so work on other threads can
        // progress. It fails if done is still false after 400 ticks.
        for (int ticks = 0; !done.getAsBoolean(); ticks++) {
            assertTrue(ticks < 400, "not reached in 400 ticks");
            game.tick();
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
