/*
 * Writes character pack zip archives into the importer's import folder, as a player would drop
 * them there. geo packs a blank 32x16 PNG, a geometry JSON with a body bone and a head bone
 * parented to it, and a manifest pointing at both; player packs only a manifest naming a player.
 * Both build their manifest with manifest and hand a map of entry names to bytes to write, which
 * names the archive after the pack name.
 */
package com.veldazo.customsoul.client;

import com.veldazo.customsoul.resource.LocalPackImporter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/** Character pack archives dropped into the import folder, as a player would. */
public final class CharacterPacks {
    private CharacterPacks() {
    }

    /** A block-model pack: a body and a head box on a 32x16 texture. */
    public static void geo(String id, String name) throws IOException {
        // The image is left blank (every pixel transparent), and its 32x16 size matches
        // texture_width and texture_height in the geometry JSON below.
        BufferedImage image = new BufferedImage(32, 16, BufferedImage.TYPE_INT_ARGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        write(name, Map.of(
                "character.json", manifest(id, name, "{\"type\":\"geo\",\"model\":\"model.geo.json\",\"texture\":\"skin.png\"}"),
                "model.geo.json", ("{\"format_version\":\"1.12.0\",\"minecraft:geometry\":[{\"description\":{\"texture_width\":32,"
                        + "\"texture_height\":16},\"bones\":[{\"name\":\"body\",\"pivot\":[0,0,0],\"cubes\":[{\"origin\":[-4,0,-2],"
                        + "\"size\":[8,12,4],\"uv\":[0,0]}]},{\"name\":\"head\",\"parent\":\"body\",\"pivot\":[0,12,0],"
                        + "\"cubes\":[{\"origin\":[-4,12,-4],\"size\":[8,8,8],\"uv\":[0,16]}]}]}]}").getBytes(StandardCharsets.UTF_8),
                "skin.png", png.toByteArray()));
    }

    /** A pack that wears a player's skin. */
    public static void player(String id, String name, String playerName) throws IOException {
        write(name, Map.of("character.json", manifest(id, name, "{\"type\":\"player\",\"playerName\":\"" + playerName + "\"}")));
    }

    private static byte[] manifest(String id, String name, String avatar) {
        // The avatar JSON is spliced in as given, and the name fills name, displayName and the
        // system prompt, so "Zed" gives the prompt "You are Zed.".
        return ("{\"schemaVersion\":1,\"id\":\"" + id + "\",\"name\":\"" + name + "\",\"version\":\"1.0\","
                + "\"persona\":{\"displayName\":\"" + name + "\",\"systemPrompt\":\"You are " + name + ".\"},"
                + "\"avatar\":" + avatar + "}").getBytes(StandardCharsets.UTF_8);
    }

    private static void write(String name, Map<String, byte[]> files) throws IOException {
        // The archive is named from the pack name, so "Old Miner" becomes old_miner.zip; an
        // existing file of that name is truncated and overwritten.
        Path archive = LocalPackImporter.importDirectory().resolve(name.toLowerCase().replace(' ', '_') + ".zip");
        // The resources close in reverse order, so the zip finishes its central directory before
        // the file stream closes.
        try (OutputStream out = Files.newOutputStream(archive); ZipOutputStream zip = new ZipOutputStream(out)) {
            // Map.of gives no fixed iteration order, so entry order in the archive may vary
            // between runs.
            for (Map.Entry<String, byte[]> file : files.entrySet()) {
                zip.putNextEntry(new ZipEntry(file.getKey()));
                zip.write(file.getValue());
                zip.closeEntry();
            }
        }
    }
}
