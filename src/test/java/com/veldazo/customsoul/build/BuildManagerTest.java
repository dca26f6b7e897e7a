package com.veldazo.customsoul.build;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;
import com.veldazo.customsoul.agent.AgentSelection;
import com.veldazo.customsoul.agent.EntityAgentHandle;
import com.veldazo.customsoul.api.agent.AgentHandle;
import com.veldazo.customsoul.api.skill.SkillContext;
import com.veldazo.customsoul.api.skill.SkillResult;
import com.veldazo.customsoul.config.CustomSoulConfig;
import com.veldazo.customsoul.entity.AgentEntity;
import com.veldazo.customsoul.skill.builtin.BuildConstructSkill;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import standin.Game;

class BuildManagerTest {
    private static Game game;
    private static AgentEntity agent;
    private static int spot;
    private BlockPos corner;
    private final BuildManager manager = BuildManager.get();
    private final UUID owner = Game.PLAYER_UUID;

    @BeforeAll
    static void startGame() {
        game = Game.start();
        assertEquals(1, game.server().runCommand(game.player(), "csi agent spawn"));
        agent = AgentSelection.get(game.player()).orElseThrow();
    }

    /** Each test builds on fresh ground: the agent moves 20 blocks east, the player faces south. */
    @BeforeEach
    void reset() {
        manager.clear(null);
        CustomSoulConfig.get().skill.build = new CustomSoulConfig.Build();
        CustomSoulConfig.get().skill.build.ghostPreviewTicks = 0;
        spot += 20;
        agent.m_7678_(spot + 0.5, 64, 0.5, 0.0F, 0.0F);
        // Where the command and the skill put the blueprint's corner.
        corner = agent.m_20183_().m_5484_(game.player().m_6350_(), 3);
    }

    private static ServerLevel level() {
        return game.player().m_284548_();
    }

    private static boolean isStone(BlockPos pos) {
        return level().m_8055_(pos).equals(Blocks.STONE.m_49966_());
    }

    private static SkillResult skill(String json) {
        AgentHandle handle = new EntityAgentHandle(agent);
        SkillContext context = new SkillContext() {
            public ServerLevel level() { return BuildManagerTest.level(); }
            public AgentHandle agent() { return handle; }
            public Player owner() { return game.player(); }
            public Vec3 agentPos() { return agent.m_20182_(); }
        };
        return new BuildConstructSkill().execute(context, JsonParser.parseString(json).getAsJsonObject());
    }

    @Test
    void commandBuildsAHollowBoxOverTicksAndUndoRestoresIt() {
        CustomSoulConfig.get().skill.build.blocksPerTick = 8;
        CustomSoulConfig.get().skill.build.ghostPreviewTicks = 2;
        assertEquals(1, game.server().runCommand(game.player(), "csi build start box 3 3 3 minecraft:stone"));
        game.ticks(2);
        assertEquals(new BuildStatus(true, "command", 0, 26, 0), manager.status(owner), "preview places nothing");
        game.tick();
        assertEquals(new BuildStatus(true, "command", 8, 26, 8), manager.status(owner));
        game.ticks(3);
        assertEquals(BuildStatus.idle(26), manager.status(owner));
        assertTrue(isStone(corner) && isStone(corner.m_7918_(2, 2, 2)));
        assertTrue(level().m_8055_(corner.m_7918_(1, 1, 1)).m_60795_(), "hollow inside");

        assertEquals(1, game.server().runCommand(game.player(), "csi build undo"));
        assertTrue(level().m_8055_(corner).m_60795_() && level().m_8055_(corner.m_7918_(2, 2, 2)).m_60795_());
        assertFalse(manager.hasUndoRecord(owner));
    }

    @Test
    void skillSavesAndLoadsABlueprintAndBuildsIt() {
        SkillResult saved = skill("{\"action\":\"save\",\"name\":\"hut\",\"shape\":\"wall\",\"width\":4,"
                + "\"height\":2,\"depth\":9,\"block\":\"minecraft:stone\"}");
        assertTrue(saved.success());
        SkillResult started = skill("{\"action\":\"load\",\"blueprintName\":\"hut\"}");
        assertTrue(started.success());
        assertEquals(8, started.data().get("blockCount").getAsInt(), "a wall is one block deep");
        game.tick();
        assertTrue(isStone(corner.m_7918_(3, 1, 0)));
        assertFalse(isStone(corner.m_7918_(0, 0, 1)));

        assertEquals("BLUEPRINT_NOT_FOUND", skill("{\"action\":\"load\",\"blueprintName\":\"nope\"}").errorCode());
        assertEquals("INVALID_BLUEPRINT_NAME", skill("{\"action\":\"save\",\"saveAs\":\"../hut\"}").errorCode());
        assertTrue(BlueprintStore.load("..").isEmpty());
    }

    @Test
    void startRefusesBadRequestsAndCancelOrUndoWithoutABuild() {
        assertEquals("NO_BUILD", manager.cancel(owner).code());
        assertEquals("NOTHING_TO_UNDO", manager.undo(game.server(), owner).code());
        assertEquals("INVALID_SIZE", start("box", 49, 1, 1, "minecraft:stone"));
        assertEquals("INVALID_SHAPE", start("dome", 3, 3, 3, "minecraft:stone"));
        assertEquals("INVALID_BLOCK", start("box", 3, 3, 3, "minecraft:no_such_block"));
        assertEquals("INVALID_BLOCK", start("box", 3, 3, 3, "minecraft:air"));
        CustomSoulConfig.get().skill.build.maxBlocks = 26;
        assertEquals("TOO_MANY_BLOCKS", start("box", 3, 4, 3, "minecraft:stone"));
        assertEquals("STARTED", start("box", 3, 3, 3, "minecraft:stone"));
        assertEquals("BUSY", start("platform", 2, 1, 2, "minecraft:stone"));
        assertEquals("CANCELLED", manager.cancel(owner).code());
        CustomSoulConfig.get().skill.build.enabled = false;
        assertEquals("BUILD_DISABLED", start("box", 3, 3, 3, "minecraft:stone"));
    }

    private String start(String shape, int width, int height, int depth, String block) {
        return manager.start(game.player(), corner,
                new BuildBlueprint("test", shape, width, height, depth, block, true)).code();
    }

    @Test
    void occupiedPlacesAreKeptUnlessOverwriteIsOnAndUndoPutsThemBack() {
        level().m_46597_(corner, Blocks.DIRT.m_49966_());
        start("platform", 2, 1, 1, "minecraft:stone");
        game.tick();
        assertEquals(Blocks.DIRT.m_49966_(), level().m_8055_(corner));
        assertEquals(1, manager.status(owner).undoableBlocks());

        CustomSoulConfig.get().skill.build.overwriteExisting = true;
        start("platform", 2, 1, 1, "minecraft:stone");
        game.tick();
        assertTrue(isStone(corner));
        assertEquals(1, manager.undo(game.server(), owner).blockCount());
        assertEquals(Blocks.DIRT.m_49966_(), level().m_8055_(corner));
    }

    @Test
    void aSavedJobAndItsUndoRecordSurviveARestart() {
        CustomSoulConfig.get().skill.build.blocksPerTick = 2;
        start("platform", 2, 1, 2, "minecraft:stone");
        game.tick();
        manager.clear(game.server());
        assertFalse(manager.hasActiveJob(owner));
        manager.load(game.server());
        assertEquals(2, manager.activeJobProgress(owner));
        game.tick();
        assertTrue(isStone(corner.m_7918_(1, 0, 1)));
        assertEquals(4, manager.undo(game.server(), owner).blockCount());
        assertTrue(level().m_8055_(corner).m_60795_());
    }
}
