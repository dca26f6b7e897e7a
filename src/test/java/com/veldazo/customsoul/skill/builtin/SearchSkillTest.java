/*
 * Sets up once for all tests three page files in a temporary folder, a SearchStandIn started over
 * them and a Game whose search endpoint config points at it, with an agent spawned and core.search
 * enabled. Each test types a /csi search command and compares only the command feedback lines the
 * player got for it. Both tests share that game and its player's message history.
 */
package com.veldazo.customsoul.skill.builtin;

import com.veldazo.customsoul.config.CustomSoulConfig;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Game;
import standin.search.SearchStandIn;

import static org.junit.jupiter.api.Assertions.assertEquals;

/** {@code /csi search} through core.search against the MediaWiki stand-in's pages. */
class SearchSkillTest {
    @TempDir
    static Path pages;
    private static SearchStandIn wiki;
    private static Game game;

    @BeforeAll
    static void startGame() throws Exception {
        Files.writeString(pages.resolve("Ender_Dragon.txt"),
                "The Ender Dragon is the boss of the End. It heals from the end crystals on the obsidian pillars.");
        Files.writeString(pages.resolve("Nether_Portal.txt"),
                "A portal to the Nether is a frame of obsidian lit with flint and steel.");
        Files.writeString(pages.resolve("Creeper.txt"), "A creeper walks up to the player and explodes.");
        wiki = SearchStandIn.start(0, pages);
        game = Game.start();
        // Set before any /csi search is typed, so searches go to the wiki started above.
        CustomSoulConfig.get().search.endpoint = wiki.endpoint();
        game.type("/csi agent spawn");
        game.type("/csi skill enable core.search");
    }

    @AfterAll
    static void stopGame() {
        game.stop();
        wiki.stop();
    }

    @Test
    void searchListsThePagesHoldingTheWordsBestFirst() {
        // Ender Dragon holds both words and Nether Portal only "obsidian", which gives this order;
        // Creeper holds neither and is left out.
        List<String> lines = say("/csi search obsidian dragon");
        assertEquals(List.of(
                "[cmd] 1. Ender Dragon — The Ender Dragon is the boss of the End. It heals from the end crystals on the obsidian pillars.",
                "[cmd] 2. Nether Portal — A portal to the Nether is a frame of obsidian lit with flint and steel."), lines);
    }

    @Test
    void aQueryNoPageHoldsGivesTheNoResultsMessage() {
        // Neither word occurs in any of the three pages.
        assertEquals(List.of("[cmd-fail] Skill failed (NO_RESULTS): No public result matched that query"),
                say("/csi search quantum chromodynamics"));
    }

    /** The command feedback lines the player was sent. */
    private static List<String> say(String command) {
        // Counted before typing, so lines from setup and earlier tests, which the shared player
        // still holds, are not returned.
        int before = game.player().received().size();
        game.type(command);
        List<String> received = game.player().received();
        // The "[cmd" prefix keeps both "[cmd]" result lines and "[cmd-fail]" errors and drops
        // other messages.
        return received.subList(before, received.size()).stream().filter(line -> line.startsWith("[cmd")).toList();
    }
}
