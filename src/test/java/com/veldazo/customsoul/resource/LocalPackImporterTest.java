/*
 * Tests local pack handling from a zip dropped in the import folder through to a parsed Geo model.
 * LocalPackImporter.importAll installs each archive, moves it to the done or failed folder, and
 * reports a code for each. LocalResourceManager.scan then finds the character, PersonaManager
 * loads its prompt, and GeoModelLoader reads its bones. Other tests cover refused hashes, ids
 * ending in .backup, and updates where an old file cannot be removed. Installs go to the shared
 * config directory, so some tests delete the characters folder when done.
 */
package com.veldazo.customsoul.resource;

import com.veldazo.customsoul.avatar.AvatarDefinition;
import com.veldazo.customsoul.avatar.GeoModelData;
import com.veldazo.customsoul.avatar.GeoModelLoader;
import com.veldazo.customsoul.persona.PersonaManager;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.minecraftforge.fml.loading.FMLPaths;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

/** Character packs dropped into config/customsoul/import, from the zip to a loaded Geo model. */
class LocalPackImporterTest {
    /**
     * The avatar points at models/hero.geo.json and hero.png, the two files that pack() always
     * adds next to this manifest.
     */
    private static final String MANIFEST = """
            {"schemaVersion":1,"id":"test:hero","name":"Hero","version":"1.0",
             "persona":{"displayName":"Hero","systemPrompt":"You are a brave hero."},
             "avatar":{"type":"geo","model":"models/hero.geo.json","texture":"hero.png"}}
            """;
    /**
     * Two bones: a body whose cube has no pivot, and a head with body as its parent, a rotation,
     * and a cube with its own pivot and an inflate of 0.5. These are the values checked after
     * loading.
     */
    private static final String GEO = """
            {"format_version":"1.12.0","minecraft:geometry":[{
             "description":{"identifier":"geometry.hero","texture_width":32,"texture_height":16},
             "bones":[
              {"name":"body","pivot":[0,0,0],"cubes":[{"origin":[-4,0,-2],"size":[8,12,4],"uv":[0,0]}]},
              {"name":"head","parent":"body","pivot":[0,12,0],"rotation":[0,10,0],
               "cubes":[{"origin":[-4,12,-4],"size":[8,8,8],"uv":[0,16],"pivot":[0,12,0],"inflate":0.5}]}]}]}
            """;

    @Test
    void importedPackIsScannedAndItsGeoModelLoads() throws Exception {
        Path archive = LocalPackImporter.importDirectory().resolve("hero.zip");
        zip(archive, pack(Map.of()));

        // importAll handles every archive in the import folder. The report's toString is the
        // failure message, so a wrong count shows each result.
        LocalPackImporter.Report report = LocalPackImporter.importAll();
        assertEquals(1, report.installed(), report.toString());
        assertEquals("INSTALLED", report.results().get(0).code());
        // A successful archive is moved to the done folder and not left in the import folder.
        assertTrue(Files.exists(LocalPackImporter.doneDirectory().resolve("hero.zip")));

        LocalResourceManager.ScanResult scan = LocalResourceManager.scan();
        assertEquals(1, scan.characterCount(), scan.errors().toString());
        assertTrue(LocalResourceManager.installed().stream().anyMatch(pack -> pack.id().equals("test:hero")));
        assertEquals("You are a brave hero.", PersonaManager.load("test:hero").systemPrompt());

        AvatarDefinition avatar = LocalResourceManager.avatar("test:hero").orElseThrow();
        GeoModelData model = GeoModelLoader.load(avatar.model());
        assertEquals(32, model.textureWidth());
        assertEquals(16, model.textureHeight());
        assertEquals(2, model.bones().size());
        // Bones keep the file's order, so index 1 is the head.
        GeoModelData.Bone head = model.bones().get(1);
        assertEquals("body", head.parent());
        assertArrayEquals(new float[] {0, 10, 0}, head.rotation());
        assertArrayEquals(new float[] {0, 12, 0}, head.cubes().get(0).pivot());
        assertEquals(0.5F, head.cubes().get(0).inflate());
        // A cube without a pivot keeps NaN, which the renderer reads as "no pivot".
        assertTrue(Float.isNaN(model.bones().get(0).cubes().get(0).pivot()[0]));
    }

    @Test
    void brokenAndUnsafeArchivesEndInFailedWithTheirCodes() throws Exception {
        // The a- and b- prefixes set the order the results are checked in, index 0 then 1.
        Files.writeString(LocalPackImporter.importDirectory().resolve("a-broken.zip"), "not a zip at all");
        Map<String, String> extra = new LinkedHashMap<>();
        // This entry name would resolve outside the pack's folder. The LinkedHashMap keeps it
        // after the normal files, and the archive is refused with UNSAFE_PATH.
        extra.put("../escape.json", "{}");
        zip(LocalPackImporter.importDirectory().resolve("b-unsafe.zip"), pack(extra));

        LocalPackImporter.Report report = LocalPackImporter.importAll();
        assertEquals(2, report.failed(), report.toString());
        assertEquals("INVALID_ARCHIVE", report.results().get(0).code());
        assertEquals("UNSAFE_PATH", report.results().get(1).code());
        // Both failed archives move to the failed folder, so they are not tried again on the next
        // import.
        assertTrue(Files.exists(LocalPackImporter.failedDirectory().resolve("a-broken.zip")));
        assertTrue(Files.exists(LocalPackImporter.failedDirectory().resolve("b-unsafe.zip")));
        assertFalse(Files.exists(LocalPackImporter.importDirectory().resolve("a-broken.zip")));

        // The player sees the code's own message, not the generic one.
        assertEquals("a-broken.zip: the archive is not valid.", ResourceMessages.describe(
                ResourceError.of(report.results().get(0).code(), "a-broken.zip")).getString());
    }

    @Test
    void aPackWithoutAValidHashIsRefused() throws Exception {
        Path archive = Files.createTempFile("pack", ".zip");
        zip(archive, pack(Map.of()));
        // A value that is not a sha256 gives HASH_REQUIRED. Passing null, as the update test does,
        // installs without a check.
        ResourceException malformed = assertThrows(ResourceException.class,
                () -> LocalResourceManager.install(archive, ResourcePackType.CHARACTER, "not-a-sha"));
        assertEquals("HASH_REQUIRED", malformed.errorCode());
    }

    @Test
    void aPackWhoseIdEndsInBackupKeepsItsDirectoryWhenAnotherPackInstalls() throws Exception {
        // Replacing character.json gives this pack the id test:hero.backup. After test:hero
        // installs, both must still be there, so the count is 2.
        zip(LocalPackImporter.importDirectory().resolve("a-spare.zip"),
                pack(Map.of("character.json", MANIFEST.replace("test:hero", "test:hero.backup"))));
        zip(LocalPackImporter.importDirectory().resolve("b-hero.zip"), pack(Map.of()));

        assertEquals(2, LocalPackImporter.importAll().installed());
        assertTrue(LocalResourceManager.character("test:hero.backup").isPresent());
        assertEquals(2, LocalResourceManager.scan().characterCount());
        // Deleting the installs keeps these characters out of later scans.
        removeInstalledCharacters();
    }

    @Test
    void anUpdateStaysInstalledWhenAFileOfTheOldVersionCannotBeRemoved() throws Exception {
        Path first = Files.createTempFile("pack", ".zip");
        zip(first, pack(Map.of()));
        // directory() is the installed pack's folder, where the first version's hero.png now sits.
        Path installed = LocalResourceManager.install(first, ResourcePackType.CHARACTER, null).directory();
        // The old texture is locked, as an open file is on some systems; the old models are
        // removed before it.
        assumeTrue(chattr("+i", installed.resolve("hero.png")), "needs chattr to lock a file");
        try {
            Path second = Files.createTempFile("pack", ".zip");
            zip(second, pack(Map.of("character.json", MANIFEST.replace("brave", "bold"))));
            // The second install changes only the prompt. It must succeed, and the new prompt must
            // load, even though the old texture cannot be removed.
            LocalResourceManager.install(second, ResourcePackType.CHARACTER, null);
            assertEquals("You are a bold hero.", PersonaManager.load("test:hero").systemPrompt());
        } finally {
            // Every file under the characters folder is unlocked, so the delete that follows can
            // remove the tree. The walk stream is closed by the try block.
            try (Stream<Path> files = Files.walk(installed.getParent())) {
                files.forEach(file -> chattr("-i", file));
            }
            removeInstalledCharacters();
        }
    }

    private static boolean chattr(String change, Path file) {
        try {
            // true only when chattr exits with 0. Any exception, such as the command not existing,
            // gives false.
            return new ProcessBuilder("chattr", change, file.toString()).start().waitFor() == 0;
        } catch (Exception exception) {
            return false;
        }
    }

    private static void removeInstalledCharacters() throws IOException {
        // The characters folder is deleted and then scanned again, so the manager forgets the
        // removed packs.
        SecurePackInstaller.deleteTree(FMLPaths.CONFIGDIR.get().resolve("customsoul").resolve("characters"));
        LocalResourceManager.scan();
    }

    /**
     * The three base files come first. putAll lets an extra with the same name, such as
     * character.json, replace the base one.
     */
    private static Map<String, String> pack(Map<String, String> extra) {
        Map<String, String> files = new LinkedHashMap<>();
        files.put("character.json", MANIFEST);
        files.put("models/hero.geo.json", GEO);
        files.put("hero.png", "PNG stand-in texture bytes");
        files.putAll(extra);
        return files;
    }

    private static void zip(Path archive, Map<String, String> files) throws IOException {
        // Entries are written in the map's iteration order, which the LinkedHashMap from pack()
        // keeps. This helper creates no folders, so the target's folder must already exist.
        try (OutputStream out = Files.newOutputStream(archive); ZipOutputStream zip = new ZipOutputStream(out)) {
            for (Map.Entry<String, String> file : files.entrySet()) {
                zip.putNextEntry(new ZipEntry(file.getKey()));
                zip.write(file.getValue().getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }
    }
}
