/*
 * Plays server-side jobs as a player would, by typing command lines into one Game started once for
 * the whole class and reading the lines the player received. Every test shares that world, the
 * player and its advancements. So each test spawns its agent far from the others, for example at x
 * -200, x 300 or z 200, and compares player output only from the point where it started. The
 * helpers play, say, agentAt and feedFavourites build on game.type and game.tick. launch instead
 * runs a separate Java process, so that saved state can be checked across a restart.
 */
package com.veldazo.customsoul;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.veldazo.customsoul.agent.AgentManager;
import com.veldazo.customsoul.agent.AgentSelection;
import com.veldazo.customsoul.api.CustomSoulApis;
import com.veldazo.customsoul.api.agent.AgentCreateOptions;
import com.veldazo.customsoul.api.agent.AgentHandle;
import com.veldazo.customsoul.api.event.AgentActivityChangedEvent;
import com.veldazo.customsoul.api.event.AgentSpawnedEvent;
import com.veldazo.customsoul.api.integration.ExternalTaskAdapter;
import com.veldazo.customsoul.api.skill.JsonSchema;
import com.veldazo.customsoul.api.skill.Skill;
import com.veldazo.customsoul.api.skill.SkillContext;
import com.veldazo.customsoul.api.skill.SkillPermission;
import com.veldazo.customsoul.api.skill.SkillResult;
import com.veldazo.customsoul.config.CustomSoulConfig;
import com.veldazo.customsoul.entity.AgentEntity;
import com.veldazo.customsoul.entity.AgentMoveState;
import com.veldazo.customsoul.gameplay.activity.Activity;
import com.veldazo.customsoul.gameplay.affection.AffectionSystem;
import com.veldazo.customsoul.gameplay.mood.Mood;
import com.veldazo.customsoul.mmd.VmdClip;
import com.veldazo.customsoul.persona.Persona;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;
import net.minecraft.advancements.Advancements;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.loading.FMLPaths;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Game;

/** Server-side jobs played through the stand-in game, as a player types them. */
class GameJobsTest {
    /**
     * Shared by every test in the class; set once in start().
     */
    private static Game game;
    private static ServerPlayer player;

    @BeforeAll
    static void start() {
        // Started only once, so agents, advancements and the player's received lines pile up
        // across tests.
        game = Game.start();
        player = game.player();
    }

    /** Types the lines and returns what the player was sent meanwhile. */
    private static String play(String... lines) {
        // The received list only grows, so the start index picks out this call's output. For
        // example, with 10 lines before and 2 new ones, subList(10, 12) is returned.
        int before = player.received().size();
        for (String line : lines) {
            game.type(line);
        }
        return String.join("\n", player.received().subList(before, player.received().size()));
    }

    /** Says the message to the selected agent and plays on until its reply line arrives. */
    private static String say(String message) throws InterruptedException {
        int before = player.received().size();
        game.type("/csi say " + message);
        // Each round advances one tick and sleeps 5 ms, so at most 500 ticks and about 2.5 s of
        // sleep pass. A line starting with "[chat] [" ends the wait. If none arrives, the output
        // so far is returned without failing.
        for (int i = 0; i < 500 && player.received().subList(before, player.received().size()).stream()
                .noneMatch(line -> line.startsWith("[chat] [")); i++) {
            game.tick();
            Thread.sleep(5);
        }
        return String.join("\n", player.received().subList(before, player.received().size()));
    }

    /** A new agent of the player's, next to the player at x z, selected. */
    private static AgentEntity agentAt(int x, int z) {
        // The +0.5 offsets point at the centre of block x z. The agent is spawned one block east,
        // at x + 1.
        player.m_6034_(x + 0.5, 64, z + 0.5);
        AgentEntity agent = AgentManager.spawnAt(player, new BlockPos(x + 1, 64, z)).orElseThrow();
        // Selecting the agent makes the following /csi commands apply to it.
        AgentSelection.select(player, agent);
        return agent;
    }

    private static void feedFavourites(AgentEntity agent, int count) {
        // One block of z offset from the agent. The give amount and the number of "interact" lines
        // both equal count, so every treat handed out is used once.
        player.m_6034_(agent.m_20185_(), agent.m_20186_(), agent.m_20189_() + 1.0);
        game.type("/give customsoul:favourite_treat " + count);
        for (int i = 0; i < count; i++) {
            game.type("interact");
        }
    }

    @Test
    void spawnsBySoulCoreSpawnerAndCommand() {
        // With the selection cleared, /csi follow must report that no agent is selected.
        AgentSelection.clear(player);
        assertTrue(play("/csi follow").contains("No agent selected"));
        player.m_6034_(200.5, 64, 200.5);
        // Other tests also spawn agents for this player, so the count is taken first. Three agents
        // are expected: one from the soul core, one from the spawner and one from the command.
        int before = AgentManager.ownedBy(game.server(), player.m_20148_()).size();
        String out = play("/give customsoul:soul_core", "use 202 63 200", "/give customsoul:agent_spawner", "use 204 63 200",
                "/csi agent spawn", "/csi agent list", "/csi agent select not-a-uuid", "/csi status");
        assertEquals(before + 3, AgentManager.ownedBy(game.server(), player.m_20148_()).size());
        assertTrue(out.contains("has awakened"), out);
        assertTrue(out.contains("That is not a valid UUID."), out);
        assertTrue(Advancements.earned(player.m_20148_()).contains(new ResourceLocation("customsoul:soul_core_used")));
    }

    @Test
    void feedingAndGiftsRaiseAffection() {
        AgentEntity agent = agentAt(-200, 0);
        feedFavourites(agent, 1);
        // One favourite treat is expected to give exactly 3 affection on a new agent.
        assertEquals(3, agent.getAffection());
        String out = play("/give customsoul:gift", "interact");
        assertTrue(agent.getAffection() > 3, "the gift reaches the agent");
        assertTrue(agent.getLatestReply().contains("I love it"), agent.getLatestReply());
        assertFalse(out.contains(Component.m_237115_("command.customsoul.not_owner").getString()), out);
    }

    @Test
    void needsAndMoodChangeOverTime() {
        AgentEntity agent = agentAt(0, -200);
        game.tick();
        assertNotEquals(Mood.EXCITED, agent.getMood(), "never praised, so not excited");
        int hunger = agent.getHunger();
        game.ticks(1000);
        // 1000 ticks are expected to raise hunger by exactly 2.
        assertEquals(hunger + 2, agent.getHunger());
    }

    @Test
    void followGotoAndIdleMovement() {
        AgentEntity agent = agentAt(0, 200);
        // 300 ticks let the agent settle first. The next 900 ticks must then move it more than one
        // block.
        game.ticks(300);
        Vec3 idle = agent.m_20182_();
        game.ticks(900);
        assertTrue(agent.m_20182_().m_82554_(idle) > 1.0, "idle activities walk the agent about");
        feedFavourites(agent, 4);
        play("/csi follow");
        player.m_6034_(12.5, 64, 212.5);
        game.ticks(200);
        assertTrue(agent.m_20182_().m_82554_(player.m_20182_()) < 4.0, "follows the owner");
        String heading = play("/csi goto 5 64 190");
        assertTrue(heading.contains("Heading"), heading);
        // Bounded at 300 ticks, so an agent that never reaches IDLE still leads on to the distance
        // check below.
        for (int i = 0; i < 300 && agent.getMoveState() != AgentMoveState.IDLE; i++) {
            game.tick();
        }
        assertTrue(agent.m_20182_().m_82554_(new Vec3(5, 64, 190)) < 3.0, "goes to the coordinates " + agent.m_20182_());
        assertTrue(play("/csi stop").contains("wait"));
    }

    @Test
    void idleAgentsFleeMonstersWhenHurtAndMeetTheirArrivingOwner() {
        AgentEntity hurt = agentAt(300, 0);
        // The agent is spawned at x 301 with 5 health. The zombie appears at x 299, so after 60
        // ticks the agent must be past x 304, more than three blocks further from it.
        hurt.setHealth(5.0F);
        play("/summon minecraft:zombie 299 64 0", "wait 60");
        assertTrue(hurt.m_20185_() > 304.0, "flees away from the zombie to " + hurt.m_20182_());

        player.m_6034_(400.5, 64, 0.5);
        // Spawned at z 100 while the player stands at z 0.5, so the owner starts about 100 blocks
        // away.
        AgentEntity waiting = AgentManager.spawnAt(player, new BlockPos(400, 64, 100)).orElseThrow();
        List<Activity> activities = new ArrayList<>();
        // Agents from other tests fire events too, so only events for this agent's instance id are
        // kept.
        MinecraftForge.EVENT_BUS.addListener((AgentActivityChangedEvent event) -> {
            if (event.getAgent().instanceId().equals(waiting.getInstanceId())) activities.add(event.getCurrentActivity());
        });
        for (int i = 0; i < 4; i++) {
            waiting.applyAffection(AffectionSystem.Interaction.FAVORITE_FEED, player);
        }
        game.ticks(100);
        // Brings the owner to z 98.5, about 1.5 blocks from where the agent was spawned, which
        // should start APPROACH_OWNER.
        player.m_6034_(400.5, 64, 98.5);
        game.ticks(200);
        assertTrue(activities.contains(Activity.APPROACH_OWNER), "the owner's first arrival is met: " + activities);
    }

    @Test
    void guardDutyFightsMonstersAndSkillsWorkTheWorld() throws Exception {
        AgentEntity agent = agentAt(-100, -100);
        // 12 favourite treats; the restart test reads 12 back after four favourite feeds.
        feedFavourites(agent, 12);
        play("/csi skill enable core.guard", "/csi skill enable core.mine", "/csi skill enable core.light",
                "/csi skill enable core.harvest");
        say("guard this place");
        play("/summon minecraft:zombie -97 64 -99", "wait 300");
        // Passes only if no zombie is left inside the agent's bounding box grown by 10 blocks.
        assertTrue(player.m_9236_().m_45976_(Zombie.class, agent.m_20191_().m_82400_(10)).isEmpty(), "the zombie was fought off");
        say("stop guarding");

        BlockPos ore = new BlockPos(-98, 64, -101);
        BlockPos crop = new BlockPos(-101, 64, -98);
        play("/setblock -98 64 -101 minecraft:iron_ore", "/setblock -101 64 -98 minecraft:wheat[age=7]");
        say("please mine the iron ore");
        play("wait 300");
        assertTrue(player.m_9236_().m_8055_(ore).m_60795_(), "the ore was mined");
        say("harvest the crops");
        play("wait 300");
        // Fails only if the block is still wheat at age 7.
        assertFalse(player.m_9236_().m_8055_(crop).m_60734_() == Blocks.WHEAT
                && player.m_9236_().m_8055_(crop).age() == 7, "the ripe crop was harvested");
        // Time 14000 is set before the request, and daytime is restored after it, so later checks
        // run in daylight.
        play("/give minecraft:torch 8", "/time set 14000");
        say("light up the area");
        play("/time set 1000");
        List<BlockPos> torches = new ArrayList<>();
        // Scans a 17 by 7 by 17 box centred on the player's block.
        for (BlockPos pos : BlockPos.m_121940_(player.m_20183_().m_7918_(-8, -3, -8), player.m_20183_().m_7918_(8, 3, 8))) {
            if (player.m_9236_().m_8055_(pos).m_60734_() == Blocks.f_50081_) torches.add(pos.m_7949_());
        }
        assertTrue(torches.size() > 1, "torches were placed around the owner");
        for (BlockPos torch : torches) {
            assertTrue(torches.stream().noneMatch(other -> other.m_123333_(torch) == 1), "torches spread out: " + torches);
        }
    }

    @Test
    void memoriesRemindersDancesPersonasAndExports() throws Exception {
        AgentEntity agent = agentAt(100, 100);
        String out = play("/csi memory add preference 3 the player likes bread", "/csi memory list");
        assertTrue(out.contains("likes bread"), out);
        // One minute is 1200 ticks, so waiting 1250 leaves 50 ticks of slack for the reminder
        // line.
        assertTrue(play("/csi say remind me in 1 minute to eat", "wait 1250").contains("eat"));

        assertTrue(play("/csi dance list").contains("bounce"));
        Path motion = FMLPaths.CONFIGDIR.get().resolve("customsoul/mmd/bounce/motion.vmd");
        assertTrue(VmdClip.load(motion).getTotalFrames() > 0, "the built-in dance reads back");
        byte[] linear = new byte[24];
        // The same four bytes are copied into each of the six 4-byte channels, which fills all 24
        // bytes.
        for (int channel = 0; channel < 6; channel++) {
            System.arraycopy(new byte[] {20, 107, 20, 107}, 0, linear, channel * 4, 4);
        }
        VmdClip camera = new VmdClip("camera", Map.of(), Map.of(), List.of(
                new VmdClip.CameraFrame(0, 0, new float[3], new float[3], linear, 30, true),
                new VmdClip.CameraFrame(30, 0, new float[] {30, 0, 0}, new float[3], linear, 30, true)), 30);
        // The two camera keys take x from 0 to 30, and the expected 7.5 lies a quarter of the way
        // between them, within 0.1.
        assertEquals(7.5, camera.sampleCamera(0.25F).position()[0], 0.1, "linear camera keys move evenly");
        play("/csi dance play bounce");
        assertEquals("bounce", agent.getDanceProject());
        play("/csi dance stop");
        assertEquals("", agent.getDanceProject());

        play("/csi persona set customsoul:tsundere", "/csi avatar set customsoul:player");
        assertEquals("customsoul:tsundere", agent.getPersonaId());
        // The rescan is expected to find no installed resources in this game directory.
        assertTrue(play("/csi resource rescan", "/csi resource list").contains("Resources: 0"));

        // Turned on before "hello", so the conversation export has lines to write.
        CustomSoulConfig.get().privacy.conversationLogEnabled = true;
        say("hello");
        out = play("/csi conversation export " + agent.getInstanceId(), "/csi diagnostic export");
        assertTrue(out.contains("Conversation exported") && out.contains("Diagnostic report exported"), out);
        for (String line : out.lines().filter(line -> line.contains(" exported: ")).toList()) {
            // Each export line ends with the file name after its last ": ", and that name is
            // searched for anywhere under the game directory.
            String name = line.substring(line.lastIndexOf(": ") + 2);
            try (Stream<Path> files = Files.walk(FMLPaths.GAMEDIR.get())) {
                assertTrue(files.anyMatch(file -> file.getFileName().toString().equals(name)), line);
            }
        }
    }

    /** Plays the lines through the launcher in a game process of its own and returns what it printed. */
    private static String launch(Path gameDir, String... lines) throws Exception {
        // Uses the same Java home and class path as this JVM, and points the game at the temporary
        // directory given as gameDir.
        Process process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-Dstandin.gameDir=" + gameDir, "-cp", System.getProperty("java.class.path"), "standin.Game")
                .redirectErrorStream(true).start();
        // Closing the process's input after the last line ends the typed input.
        try (var input = process.getOutputStream()) {
            input.write(String.join("\n", lines).concat("\n").getBytes(StandardCharsets.UTF_8));
        }
        // All output is read before waitFor, so a full output pipe cannot block the child process
        // while this side waits.
        String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        process.waitFor();
        return out;
    }

    @Test
    void agentsOutliveARestart(@TempDir Path gameDir) throws Exception {
        String first = launch(gameDir, "/csi agent spawn", "/give customsoul:favourite_treat 4", "interact", "interact",
                "interact", "interact", "/csi persona set customsoul:tsundere", "/csi skill enable core.guard", "/csi follow", "quit");
        // "Spawned Player Agent (" is 22 characters long, so the 36 characters after it are the
        // UUID, for example 8-4-4-4-12 hex digits with dashes.
        String id = first.substring(first.indexOf("Spawned Player Agent (") + 22).substring(0, 36);
        String second = launch(gameDir, "/csi agent list", "key key.customsoul.agent_manager", "wait 5", "screen",
                "click Skills #2", "wait 5", "click >", "screen", "quit");
        assertTrue(second.contains("Player Agent (" + id + ") - FOLLOW"), second);
        assertTrue(second.contains("| 12\n") && second.contains("customsoul:tsundere") && second.contains("\"Guard\" = \"ON\""), second);
        // No "[advancement]" line may appear in the second run, so no advancement is reported as
        // earned again after the restart.
        assertFalse(second.contains("[advancement]"), second);
    }

    @Test
    void unownedAgentsDoNotStopTheServer() {
        int tick = game.server().m_129921_();
        play("/summon customsoul:agent 50 64 -50", "wait 40");
        // The summon line and the 40 waited ticks must advance the server tick counter by exactly
        // 41, so no tick may be lost to the unowned agent.
        assertEquals(tick + 41, game.server().m_129921_());
    }

    /** The README's example of another mod's code, run against the started game. */
    @Test
    void publicApiForOtherMods() throws Exception {
        List<AgentSpawnedEvent> spawned = new ArrayList<>();
        // Registered before the spawn below, so the single spawn adds exactly one event.
        MinecraftForge.EVENT_BUS.addListener((AgentSpawnedEvent event) -> spawned.add(event));
        Skill wave = new Skill() {
            public String id() { return "example.wave"; }
            public String displayName() { return "Wave"; }
            public String description() { return "Wave at the owner"; }
            public JsonSchema parameters() { return new JsonSchema(new JsonObject()); }
            public SkillPermission requiredPermission() { return SkillPermission.OWNER; }
            public SkillResult execute(SkillContext context, JsonObject arguments) { return SkillResult.success("Waved!"); }
        };
        CustomSoulApis.get().skills().register(wave);
        assertTrue(CustomSoulApis.get().integrations().register(new ExternalTaskAdapter() {
            public String adapterId() { return "example:adapter"; }
            public String targetModId() { return "minecraft"; }
            public Collection<Skill> skills() { return List.of(); }
        }));
        // Saving through the API writes the persona under its own id, which the spawn options then
        // name.
        CustomSoulApis.get().personas().save(new Persona("example:pirate", "Pirate", "Talk like a pirate.", "", ""));
        AgentHandle handle = CustomSoulApis.get().agents().spawnAgent(player.m_284548_(), new Vec3(-50.5, 64, 50.5),
                new AgentCreateOptions(player.m_20148_(), "Example", null, "example:pirate", Set.of("example.wave"))).orElseThrow();
        // One tick lets the spawn event reach the listener before the count is checked.
        game.tick();
        assertEquals(1, spawned.size());
        assertEquals("Pirate", CustomSoulApis.get().personas().get("example:pirate").displayName());
        assertTrue(CustomSoulApis.get().integrations().activeAdapterIds().contains("example:adapter"));
        assertTrue(CustomSoulApis.get().agents().get(handle.instanceId()).isPresent());
    }
}
