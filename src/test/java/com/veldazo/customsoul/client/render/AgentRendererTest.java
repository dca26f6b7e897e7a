/*
 * Starts one game with mmdskin switched on, spawns an agent, and installs a block-model pack and a
 * player-skin pack. It then renders that agent after each /csi agent model command and compares
 * the vertex count drawn per texture. The steps run in one test and build on each other. The
 * avatar carries from step to step, and the zero render budget set near the end stays in force for
 * the reply bubble check.
 */
package com.veldazo.customsoul.client.render;

import com.veldazo.customsoul.agent.AgentSelection;
import com.veldazo.customsoul.client.CharacterPacks;
import com.veldazo.customsoul.config.CustomSoulConfig;
import com.veldazo.customsoul.entity.AgentEntity;
import com.veldazo.customsoul.resource.LocalPackImporter;
import com.veldazo.customsoul.resource.LocalResourceManager;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.fml.loading.FMLPaths;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.Game;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * The agent drawn through its registered renderer for each kind of avatar id, with mmdskin
 * present: the default look, a block-model pack, a player-skin pack and an mmdskin model (also
 * over the render budget), and the reply bubble above the name.
 */
class AgentRendererTest {
    /**
     * Texture that the default look is expected to draw; both the default case and the over-budget
     * mmdskin case compare against it.
     */
    private static final ResourceLocation BLANK = new ResourceLocation("minecraft", "textures/block/white_concrete.png");
    private static Game game;
    private static AgentEntity agent;

    @BeforeAll
    static void startGame() throws Exception {
        // Set before Game.start and cleared after game.stop, so mmdskin counts as present for the
        // whole run of the game.
        System.setProperty("standin.mmdskin", "true");
        // Written before the game starts; the test later selects it as mmdskin:miku and expects
        // the texture mmdskin:model/miku.
        Path miku = FMLPaths.CONFIGDIR.get().resolve("3d-skin/EntityPlayer/miku");
        Files.createDirectories(miku);
        Files.writeString(miku.resolve("miku.pmx"), "PMX model", StandardCharsets.UTF_8);
        game = Game.start();
        game.type("/csi agent spawn");
        agent = AgentSelection.get(game.player()).orElseThrow();
        CharacterPacks.geo("test:hero", "Hero");
        CharacterPacks.player("test:steve", "Steve look", "Steve");
        // Both packs are written first, so the single importAll and scan that follow cover them
        // together.
        LocalPackImporter.importAll();
        LocalResourceManager.scan();
    }

    @AfterAll
    static void stopGame() {
        game.stop();
        System.clearProperty("standin.mmdskin");
    }

    @Test
    void eachAvatarKindIsDrawnItsOwnWayWithTheReplyAboveTheName() {
        assertEquals(Map.of(BLANK, 168), drawn(new MultiBufferSource.BufferSource()));

        useModel("test:hero");
        Map<ResourceLocation, Integer> geo = drawn(new MultiBufferSource.BufferSource());
        // The block model draws 48 vertices under one texture. Its path is not fixed, so only its
        // namespace is checked.
        assertEquals(List.of(48), List.copyOf(geo.values()));
        assertEquals("customsoul", geo.keySet().iterator().next().m_135827_());

        useModel("test:steve");
        // Name-based UUID of "OfflinePlayer:Steve", the id offline play gives a player named
        // Steve; the expected texture is DefaultPlayerSkin.m_118627_ of it.
        UUID steve = UUID.nameUUIDFromBytes("OfflinePlayer:Steve".getBytes(StandardCharsets.UTF_8));
        assertEquals(Map.of(DefaultPlayerSkin.m_118627_(steve), 168), drawn(new MultiBufferSource.BufferSource()));

        useModel("mmdskin:miku");
        assertEquals(Map.of(new ResourceLocation("mmdskin", "model/miku"), 4), drawn(new MultiBufferSource.BufferSource()));
        // With a budget of zero agents, one tick later the mmdskin model is no longer drawn and
        // the default look returns with its 168 vertices.
        CustomSoulConfig.get().avatar.maxAgentsRendered = 0;
        game.tick();
        assertEquals(Map.of(BLANK, 168), drawn(new MultiBufferSource.BufferSource()));

        agent.showReply("Nice to meet you!", 100);
        MultiBufferSource.BufferSource buffers = new MultiBufferSource.BufferSource();
        drawn(buffers);
        // labels() keeps draw order, so the reply must come before the instance name.
        assertEquals(List.of("Nice to meet you!", agent.getInstanceName()), buffers.labels());
    }

    private static void useModel(String avatarId) {
        game.type("/csi agent model " + agent.m_20148_() + " " + avatarId);
        // Packs load off the render thread; the renderer draws the default look until then.
        for (int tick = 0; tick < 100; tick++) {
            game.tick();
        }
    }

    /** Vertices drawn per texture, name tag glyphs left out. */
    private static Map<ResourceLocation, Integer> drawn(MultiBufferSource.BufferSource buffers) {
        Minecraft.m_91087_().renderEntity(agent, 0.0F, buffers);
        // Buffers whose render type is named text are dropped. Collectors.toMap throws on two
        // entries with the same texture, so each draw is expected to use each texture once.
        return buffers.vertices().entrySet().stream().filter(entry -> !entry.getKey().name().equals("text"))
                .collect(Collectors.toMap(entry -> entry.getKey().texture(), Map.Entry::getValue));
    }
}
