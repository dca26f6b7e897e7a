/*
 * Tests browsing, download, install, apply, cache deletion, hash checks and key errors of
 * CloudResourceService against CloudStandIn. It also drives the Resources screen through Game and
 * ClientInput. The cloud side and the game start once for the class and stop at the end. Each test
 * then points the global resource settings back at the cloud URL and key, because one test blanks
 * and changes the key. Tests share the cloud's files and the local install and cache: the hash
 * test rewrites bard.zip, and installs made in one test stay for the next.
 */
package com.veldazo.customsoul.resource;

import com.veldazo.customsoul.config.CustomSoulConfig;
import com.veldazo.customsoul.skill.SkillRegistry;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletionException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.minecraft.network.chat.Component;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;
import org.junit.jupiter.api.io.TempDir;
import standin.ClientInput;
import standin.Game;
import standin.cloud.CloudStandIn;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The Resources screen's cloud view, through CloudResourceService as the screen calls it, against
 * the cloud stand-in on loopback HTTPS. The stand-in's certificate is trusted before the game
 * starts, because the JVM fixes its trust store with the first HTTPS client it builds.
 */
class CloudResourceTest {
    /**
     * The key CloudStandIn is started with. ResourceCacheIndex is also built with it, so the cache
     * checked in the tests is the one for this account.
     */
    private static final String KEY = "cs-test-key";
    @TempDir
    static Path packs;
    private static CloudStandIn cloud;
    private static Game game;

    @BeforeAll
    static void startGame() throws Exception {
        // Each pack goes in its own folder: mine, public and platform. The filter test expects
        // each one back under the filter of the same name.
        zip(packs.resolve("mine/hero.zip"), character("test:hero", "Hero", "You are a brave hero."));
        zip(packs.resolve("public/bard.zip"), character("test:bard", "Bard", "You sing."));
        zip(packs.resolve("platform/tools.zip"), Map.of("skillpack.json", """
                {"schemaVersion":1,"packId":"test:tools","name":"Tools","version":"1.0",
                 "skills":[{"id":"test.peek","name":"Peek","type":"builtin_ref","builtinRef":"core.look_around"}]}
                """));
        cloud = CloudStandIn.start(0, packs, KEY);
        cloud.trustThisJvm();
        game = Game.start();
        // Spawning the agent here gives the character apply command in the download test an agent
        // to act on.
        game.type("/csi agent spawn");
    }

    @AfterAll
    static void stopGame() {
        // The game stops before the cloud it was talking to.
        game.stop();
        cloud.stop();
    }

    @BeforeEach
    void pointAtTheStandIn() {
        // These are written on the shared config, so any test that changes the key is undone
        // before the next test.
        CustomSoulConfig.ResourceSettings settings = CustomSoulConfig.get().resource;
        settings.cloudBaseUrl = cloud.baseUrl();
        settings.apiKey = KEY;
    }

    @Test
    void catalogListsEachTypeAndTheFiltersPickByOwnerAndPlatform() {
        CloudResourceService.BrowseResult characters = CloudResourceService.browse(ResourcePackType.CHARACTER, ResourceFilter.ALL).join();
        // offline() false means the list came from the cloud and not from the cache. The notice is
        // passed as the failure message so a failure shows why.
        assertFalse(characters.offline(), characters.notice());
        assertEquals(List.of("Bard", "Hero"), names(characters));
        assertEquals(List.of("Hero"), names(CloudResourceService.browse(ResourcePackType.CHARACTER, ResourceFilter.MINE).join()));
        assertEquals(List.of("Bard"), names(CloudResourceService.browse(ResourcePackType.CHARACTER, ResourceFilter.PUBLIC).join()));
        assertEquals(List.of("Tools"), names(CloudResourceService.browse(ResourcePackType.SKILL_PACK, ResourceFilter.PLATFORM).join()));
        // No skill pack sits under mine, so that filter gives an empty list, not an error.
        assertEquals(List.of(), names(CloudResourceService.browse(ResourcePackType.SKILL_PACK, ResourceFilter.MINE).join()));
    }

    @Test
    void downloadedCharacterIsInstalledAppliedToTheAgentAndItsCacheDeleted() throws Exception {
        CloudResourceEntry hero = entry(ResourcePackType.CHARACTER, "test:hero");
        // The future yields the archive cached on disk, and listing the entry again then reports
        // it as cached.
        Path archive = CloudResourceService.downloadAndInstall(hero).join();
        assertTrue(Files.isRegularFile(archive));
        assertTrue(entry(ResourcePackType.CHARACTER, "test:hero").cached());

        // The screen's "apply" on a cached entry: reinstall from the cache, then the command it sends.
        CloudResourceService.applyCached(ResourcePackType.CHARACTER, "test:hero").join();
        // say keeps only the "[cmd" lines the command produced, so this is exactly one
        // confirmation.
        assertEquals(List.of("[cmd] Character applied: test:hero"), say("/csi character apply test:hero"));

        // Deleting the cache removes the archive and the cached flag, but the installed pack
        // stays.
        CloudResourceService.deleteCached(ResourcePackType.CHARACTER, "test:hero").join();
        assertFalse(Files.exists(archive));
        assertFalse(entry(ResourcePackType.CHARACTER, "test:hero").cached());
        assertTrue(LocalResourceManager.installed().stream().anyMatch(pack -> pack.id().equals("test:hero")));
    }

    @Test
    void resourcesScreenKeepsTheDownloadAndDeleteResultsShown() throws InterruptedException {
        // Opens the screen through its key binding, then waits until Hero is listed and loading
        // has ended.
        game.type("key key.customsoul.resource_center");
        shown("Hero");
        game.type("click Hero");
        // Buttons are clicked by the strings Component.m_237115_ gives for the screen's keys, so
        // the clicks match the text the screen shows.
        game.type("click " + Component.m_237115_("screen.customsoul.download").getString());
        // Each result must still be on screen after loading ends, not replaced by the list.
        shown(Component.m_237115_("screen.customsoul.installed").getString());
        game.type("click " + Component.m_237115_("screen.customsoul.delete_cache").getString());
        shown(Component.m_237115_("screen.customsoul.cache_deleted").getString());
        // Closing the screen keeps it from staying open into later tests.
        game.type("esc");
    }

    @Test
    void skillPackWithoutItsOwnAddressDownloadsFromTheIdPath() throws Exception {
        CloudResourceEntry listed = entry(ResourcePackType.SKILL_PACK, "test:tools");
        // A copy of the listed entry with an empty download address and not cached. The service
        // has to build the address from the pack id.
        CloudResourceEntry noAddress = new CloudResourceEntry(listed.id(), listed.type(), listed.name(), listed.size(),
                listed.updatedAt(), listed.owner(), listed.publicResource(), listed.platform(), "", listed.sha256(), false);
        CloudResourceService.downloadAndInstall(noAddress).join();
        assertTrue(LocalResourceManager.installed().stream().anyMatch(pack -> pack.id().equals("test:tools")));
        // Installing a skill pack also registers its skills, so test.peek is found afterward.
        assertTrue(SkillRegistry.getInstance().find("test.peek").isPresent());
    }

    @Test
    void packChangedAfterListingIsRefusedWithHashMismatch() throws Exception {
        // The entry is read before the archive is rewritten, so its sha256 belongs to the old
        // archive. The download then fails with HASH_MISMATCH, and nothing is cached under this
        // key or installed.
        CloudResourceEntry bard = entry(ResourcePackType.CHARACTER, "test:bard");
        zip(packs.resolve("public/bard.zip"), character("test:bard", "Bard", "You sing, but differently now."));
        assertEquals("HASH_MISMATCH", code(() -> CloudResourceService.downloadAndInstall(bard).join()));
        assertNull(new ResourceCacheIndex(KEY).get(ResourcePackType.CHARACTER, "test:bard"));
        assertFalse(LocalResourceManager.installed().stream().anyMatch(pack -> pack.id().equals("test:bard")));
    }

    @Test
    void noKeyNeedsAnAccountAndAWrongKeyIsUnauthorized() {
        // With a blank key, constructing the client fails with ACCOUNT_REQUIRED. browse does not
        // throw: it reports offline with no entries.
        CustomSoulConfig.get().resource.apiKey = "";
        assertEquals("ACCOUNT_REQUIRED", code(CloudResourceClient::new));
        CloudResourceService.BrowseResult none = CloudResourceService.browse(ResourcePackType.CHARACTER, ResourceFilter.ALL).join();
        assertTrue(none.offline());
        assertEquals(List.of(), none.entries());

        CustomSoulConfig.get().resource.apiKey = "cs-wrong-key";
        // With a wrong key, a direct list fails with UNAUTHORIZED, while browse falls back to this
        // account's cache and says so in its notice.
        assertEquals("UNAUTHORIZED", code(() -> new CloudResourceClient().list(ResourcePackType.CHARACTER, new ResourceCacheIndex("cs-wrong-key"))));
        CloudResourceService.BrowseResult refused = CloudResourceService.browse(ResourcePackType.CHARACTER, ResourceFilter.ALL).join();
        assertTrue(refused.offline());
        assertEquals("Cloud unavailable; showing this account's cache", refused.notice());
    }

    /** Ticks until the open screen, done loading, shows the text. */
    private static void shown(String text) throws InterruptedException {
        // The loop waits until the text appears and the loading text is gone. It allows at most
        // 400 ticks with a 5 ms sleep each, about 2 seconds plus tick time, before failing with
        // the current screen text.
        for (int ticks = 0; !ClientInput.screenText().contains(text) || ClientInput.screenText().contains(Component.m_237115_("screen.customsoul.loading").getString()); ticks++) {
            assertTrue(ticks < 400, text + " not shown: " + ClientInput.screenText());
            game.tick();
            Thread.sleep(5);
        }
    }

    private static CloudResourceEntry entry(ResourcePackType type, String id) {
        return CloudResourceService.browse(type, ResourceFilter.ALL).join().entries().stream()
                .filter(entry -> entry.id().equals(id)).findFirst().orElseThrow();
    }

    private static List<String> names(CloudResourceService.BrowseResult result) {
        return result.entries().stream().map(CloudResourceEntry::name).toList();
    }

    /** The error code under the service's and the future's wrapping. */
    private static String code(Executable action) {
        Throwable thrown = assertThrows(Exception.class, action);
        // join wraps errors in CompletionException, and the service wraps them in
        // ResourceOperationException. Both layers are peeled off, and the cast expects a
        // ResourceException underneath.
        while (thrown instanceof CompletionException || thrown instanceof CloudResourceService.ResourceOperationException) {
            thrown = thrown.getCause();
        }
        return ((ResourceException) thrown).errorCode();
    }

    /** The command feedback lines the player was sent. */
    private static List<String> say(String command) {
        // Counting the lines first means only lines produced by this command are returned.
        int before = game.player().received().size();
        game.type(command);
        List<String> received = game.player().received();
        return received.subList(before, received.size()).stream().filter(line -> line.startsWith("[cmd")).toList();
    }

    private static Map<String, String> character(String id, String name, String prompt) {
        // The id, name and prompt are inserted into the JSON without escaping, so they must not
        // contain quotes. The name fills both the pack name and the display name.
        return Map.of("character.json", """
                {"schemaVersion":1,"id":"%s","name":"%s","version":"1.0",
                 "persona":{"displayName":"%s","systemPrompt":"%s"},
                 "avatar":{"type":"player","playerName":"Steve"}}
                """.formatted(id, name, name, prompt));
    }

    private static void zip(Path archive, Map<String, String> files) throws IOException {
        // The mine, public and platform folders do not exist yet inside the temp directory, so
        // they are created first.
        Files.createDirectories(archive.getParent());
        // Each map entry becomes one zip entry whose content is its value encoded as UTF-8.
        try (OutputStream out = Files.newOutputStream(archive); ZipOutputStream zip = new ZipOutputStream(out)) {
            for (Map.Entry<String, String> file : files.entrySet()) {
                zip.putNextEntry(new ZipEntry(file.getKey()));
                zip.write(file.getValue().getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }
    }
}
