/*
 * Installs a ZIP resource pack into a directory under a root, refusing archives that fail its
 * checks and keeping any previously installed version when a step fails. install hashes the file,
 * then inspect scans entry names, declared sizes, extensions and compression ratios and picks the
 * charset for entry names. The id read from the archive's manifest chooses the target directory.
 * Entries are extracted into a sibling working directory with the limits counted again on written
 * bytes, and the extracted manifest and the files it references are checked. Only then is the old
 * directory moved aside and the new one moved in, and the caller's validator runs last, with a
 * failure there restoring the backup.
 */
package com.veldazo.customsoul.resource;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.Reader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HexFormat;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

public final class SecurePackInstaller {
    private static final Gson GSON = new Gson();
    /**
     * Upper bound on uncompressed size divided by compressed size per entry; for example an entry
     * of 5,000,000 bytes stored in 40,000 compressed bytes has ratio 125 and is rejected.
     */
    private static final double MAX_COMPRESSION_RATIO = 100.0D;
    private SecurePackInstaller() {}
    public static InstallResult install(Path packArchive, ResourcePackType type, Path targetRoot, String expectedSha256) throws ResourceException {
        // Passes a validator that accepts everything, so only the built-in checks decide the
        // outcome.
        return install(packArchive, type, targetRoot, expectedSha256, (dir, id) -> {});
    }

    public static InstallResult install(Path packArchive, ResourcePackType type, Path targetRoot, String expectedSha256, InstallValidator installValidator) throws ResourceException {
        // Rejects a path that is a symbolic link or not a regular file before it is opened for
        // hashing.
        if (!Files.isRegularFile(packArchive, LinkOption.NOFOLLOW_LINKS) || Files.isSymbolicLink(packArchive)) {
            throw new ResourceException("ARCHIVE_MISSING", "Archive is missing or not a regular file");
        }
        String sha256 = sha256(packArchive);
        // The hash is only verified when one is supplied.
        if (expectedSha256 != null && !expectedSha256.isBlank()) {
            String expected = expectedSha256.strip();
            // A supplied value must be exactly 64 hex digits after stripping surrounding
            // whitespace; case is ignored both here and in the comparison.
            if (!expected.matches("(?i)[0-9a-f]{64}")) throw new ResourceException("HASH_REQUIRED", "A valid SHA-256 is required");
            if (!sha256.equalsIgnoreCase(expected)) throw new ResourceException("HASH_MISMATCH", "SHA-256 verification failed");
        }

        // Inspection runs before anything is written, so a rejected archive never touches the
        // target root; its charset is reused for every later ZipFile open so that names decode the
        // same way each time.
        Inspection inspection = inspect(packArchive, type);
        String packId = manifestId(packArchive, type, inspection.charset);
        Path normalizedRoot = targetRoot.toAbsolutePath().normalize();
        // Colons in the id become underscores, so pack:hero maps to pack_hero; the startsWith
        // check rejects any id that normalizes outside the root.
        Path target = normalizedRoot.resolve(safeDirectoryName(packId)).normalize();
        if (!target.startsWith(normalizedRoot)) throw new ResourceException("INVALID_ID", "Resource id does not map to a safe directory");
        // The working and backup directories are siblings of the target. Their ".." never occurs in
        // an id, so they cannot be another pack's directory. Leftovers from an earlier run are
        // removed first.
        Path temporary = target.resolveSibling(target.getFileName() + "..installing");
        Path backup = target.resolveSibling(target.getFileName() + "..backup");
        try {
            deleteTree(temporary);
            deleteTree(backup);
            Files.createDirectories(temporary);
            extract(packArchive, type, inspection.charset, temporary);
            // The manifest is checked again on disk so that the model, texture and motion files it
            // names are confirmed to exist inside the working directory.
            validateInstalledManifest(temporary, type);
            Files.createDirectories(normalizedRoot);
            // The current install is moved to the backup only after the new tree is complete and
            // checked, so a failed extraction leaves it untouched.
            if (Files.exists(target)) move(target, backup);
            try {
                move(temporary, target);
                // The caller's check sees the final location; if it throws, the catch below
                // deletes the new tree and moves the backup back.
                installValidator.validate(target, packId);
                // The new version is in place, so a failure to remove the old one must not undo it.
                try { deleteTree(backup); } catch (Exception ignored) {}
            } catch (Exception installException) {
                // Restores the earlier version; when there was none, the target ends up absent.
                // The exception is rethrown so the outer handlers classify it.
                deleteTree(target);
                if (Files.exists(backup)) move(backup, target);
                throw installException;
            }
            return new InstallResult(packId, target, sha256, inspection.charset.name());
        } catch (ResourceException rejected) {
            throw rejected;
        } catch (Exception exception) {
            throw new ResourceException("INSTALL_FAILED", "Install failed; the previous version was kept", exception);
        } finally {
            // Runs on every path; after a successful move the working directory no longer exists
            // and deleteTree returns at once.
            try { deleteTree(temporary); } catch (Exception ignored) {}
        }
    }

    /**
     * Checks the whole archive without extracting it and returns the chosen charset, the number of
     * file entries, the sum of their declared sizes and their cleaned names. These checks trust
     * the sizes recorded in the ZIP; extract checks again against the bytes actually read.
     */
    public static Inspection inspect(Path archive, ResourcePackType type) throws ResourceException {
        // Symbolic-link entries are detected from the raw central directory because ZipEntry does
        // not expose the UNIX mode bits.
        rejectSymbolicLinkEntries(archive);
        Charset charset = chooseCharset(archive);
        int fileCount = 0;
        long total = 0;
        boolean hasManifest = false;
        List<String> names = new ArrayList<>();
        try (ZipFile zip = new ZipFile(archive.toFile(), charset)) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                // Names are cleaned even for directory entries, so a traversal in a directory name
                // also rejects the archive.
                String name = safeEntryName(entry.getName());
                if (entry.isDirectory()) continue;
                fileCount++;
                // Only files count toward maxFiles, since directory entries were skipped above.
                if (fileCount > type.maxFiles()) throw new ResourceException("TOO_MANY_FILES", "Too many files in the pack");
                validateExtension(name, type);
                long entrySize = entry.getSize();
                long compressed = entry.getCompressedSize();
                // An unknown size is reported as -1, so entries without a recorded size are
                // rejected here.
                if (entrySize < 0 || entrySize > type.maxSingleFileBytes()) throw new ResourceException("FILE_TOO_LARGE", "A file has an unknown or excessive size");
                // addExact throws ArithmeticException on overflow, which the handler below maps to
                // ARCHIVE_TOO_LARGE.
                total = Math.addExact(total, entrySize);
                if (total > type.maxTotalBytes()) throw new ResourceException("ARCHIVE_TOO_LARGE", "Uncompressed size exceeds the limit");
                // Empty entries skip the ratio test; a nonempty entry with a non-positive
                // compressed size is rejected rather than divided by.
                if (entrySize > 0 && (compressed <= 0 || ((double) entrySize / compressed) > MAX_COMPRESSION_RATIO)) throw new ResourceException("SUSPICIOUS_COMPRESSION", "Suspicious compression ratio");
                // The manifest must sit at the archive root under exactly the type's manifest
                // name, compared case-sensitively.
                if (name.equals(type.manifestName())) hasManifest = true;
                names.add(name);
            }
        } catch (ResourceException e) { throw e; }
          catch (ArithmeticException e) { throw new ResourceException("ARCHIVE_TOO_LARGE", "Size overflow while inspecting the archive", e); }
          catch (IOException e) { throw new ResourceException("INVALID_ARCHIVE", "Malformed or corrupted ZIP", e); }
        if (!hasManifest) throw new ResourceException("MANIFEST_MISSING", "Missing manifest: " + type.manifestName());
        // The names are copied into an unmodifiable list for the returned record.
        return new Inspection(charset, fileCount, total, List.copyOf(names));
    }

    /**
     * Streams the file in 16 KiB blocks and returns the digest as 64 lowercase hex digits; any
     * failure, including an unreadable file, becomes HASH_FAILED.
     */
    public static String sha256(Path path) throws ResourceException {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            try (InputStream input = Files.newInputStream(path)) {
                byte[] buffer = new byte[16384];
                for (int n; (n = input.read(buffer)) >= 0;) digest.update(buffer, 0, n);
            }
            return HexFormat.of().formatHex(digest.digest());
        } catch (Exception e) { throw new ResourceException("HASH_FAILED", "Could not compute SHA-256", e); }
    }

    private static void rejectSymbolicLinkEntries(Path archive) throws ResourceException {
        // Reads the ZIP central directory directly and rejects entries whose
        // UNIX mode in the external attributes marks a symbolic link.
        try (RandomAccessFile file = new RandomAccessFile(archive.toFile(), "r")) {
            long size = file.length();
            // The end record is 22 bytes and may be followed by a comment of up to 65,535 bytes,
            // so the backward scan covers at most the last 65,557 bytes.
            long searchStart = Math.max(0, size - 65_557);
            long eocd = -1L;
            for (long offset = size - 22; offset >= searchStart; offset--) {
                file.seek(offset);
                // Matches the end-of-central-directory signature; scanning backwards, the
                // occurrence nearest the end of the file is used.
                if (readIntLe(file) == 0x06054b50) { eocd = offset; break; }
            }
            if (eocd < 0) throw new ResourceException("INVALID_ARCHIVE", "ZIP has no central directory");
            // Offset 10 of the end record holds the total entry count, followed by the directory
            // size and its offset, all little-endian.
            file.seek(eocd + 10);
            int entries = readUnsignedShortLe(file);
            long directorySize = Integer.toUnsignedLong(readIntLe(file));
            long directoryOffset = Integer.toUnsignedLong(readIntLe(file));
            // Rejects a directory that would extend past the end of the file.
            if (directoryOffset + directorySize > size || entries > 0xffff) throw new ResourceException("INVALID_ARCHIVE", "ZIP central directory range is invalid");
            file.seek(directoryOffset);
            for (int i = 0; i < entries; i++) {
                if (readIntLe(file) != 0x02014b50) throw new ResourceException("INVALID_ARCHIVE", "Invalid ZIP central directory entry");
                // The high byte of version-made-by names the host system, which is checked below
                // together with the mode bits.
                int madeBy = readUnsignedShortLe(file);
                // Skips version needed, flags, method, time, date, CRC and both sizes, 22 bytes in
                // all, to reach the name length.
                file.skipBytes(22);
                int nameLength = readUnsignedShortLe(file);
                int extraLength = readUnsignedShortLe(file);
                int commentLength = readUnsignedShortLe(file);
                // Skips the disk number and internal attributes.
                file.skipBytes(4);
                long externalAttributes = Integer.toUnsignedLong(readIntLe(file));
                // Skips the local header offset.
                file.skipBytes(4);
                int host = (madeBy >>> 8) & 0xff;
                int unixMode = (int) ((externalAttributes >>> 16) & 0xffff);
                // In the ZIP format host 3 is UNIX and 19 is OS X; file type bits 0xA000 mean a
                // symbolic link, e.g. mode 0120777 octal masks to 0xA000.
                if ((host == 3 || host == 19) && (unixMode & 0xf000) == 0xa000) throw new ResourceException("UNSAFE_LINK", "ZIP contains a symbolic link entry");
                long skip = (long) nameLength + extraLength + commentLength;
                // The name, extra field and comment are skipped together; a length reaching past
                // the end of the file rejects the archive.
                if (skip > Integer.MAX_VALUE || file.getFilePointer() + skip > size) throw new ResourceException("INVALID_ARCHIVE", "Invalid ZIP central directory length");
                file.skipBytes((int) skip);
            }
        } catch (ResourceException e) { throw e; }
          catch (Exception e) { throw new ResourceException("INVALID_ARCHIVE", "Could not verify the ZIP central directory", e); }
    }

    private static int readUnsignedShortLe(RandomAccessFile file) throws IOException {
        int a = file.read(); int b = file.read();
        // read returns -1 at end of file, and OR-ing the bytes makes any such value negative.
        if ((a | b) < 0) throw new IOException("Unexpected end of ZIP");
        // Little-endian: bytes 0x34 then 0x12 give 0x1234.
        return a | (b << 8);
    }

    private static int readIntLe(RandomAccessFile file) throws IOException {
        int a = file.read(); int b = file.read(); int c = file.read(); int d = file.read();
        if ((a | b | c | d) < 0) throw new IOException("Unexpected end of ZIP");
        // The last byte shifted by 24 may set the sign bit, so callers that need an unsigned value
        // widen the result with Integer.toUnsignedLong.
        return a | (b << 8) | (c << 16) | (d << 24);
    }

    /**
     * Opening the file is the whole test and no entry is read. Any ZipException from the UTF-8
     * open, such as a name that does not decode, leads to one retry with GB18030; other I/O errors
     * end the check.
     */
    private static Charset chooseCharset(Path archive) throws ResourceException {
        try (ZipFile ignored = new ZipFile(archive.toFile(), StandardCharsets.UTF_8)) {
            return StandardCharsets.UTF_8;
        } catch (ZipException utfFailure) {
            Charset fallback = Charset.forName("GB18030");
            try (ZipFile ignored = new ZipFile(archive.toFile(), fallback)) {
                return fallback;
            } catch (IOException secondFailure) {
                throw new ResourceException("INVALID_ARCHIVE", "Invalid ZIP name encoding or format", secondFailure);
            }
        } catch (IOException io) {
            throw new ResourceException("INVALID_ARCHIVE", "ZIP could not be read", io);
        }
    }

    /**
     * Writes every entry under the working directory, repeating the name and extension checks with
     * the same charset that inspect chose.
     */
    private static void extract(Path archive, ResourcePackType type, Charset charset, Path temporary) throws IOException, ResourceException {
        long total = 0;
        try (ZipFile zip = new ZipFile(archive.toFile(), charset)) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                String name = safeEntryName(entry.getName());
                Path output = temporary.resolve(name).normalize();
                // Even after safeEntryName, the resolved path must stay under the working
                // directory.
                if (!output.startsWith(temporary)) throw new ResourceException("UNSAFE_PATH", "ZIP contains an out-of-bounds path");
                if (entry.isDirectory()) { Files.createDirectories(output); continue; }
                validateExtension(name, type);
                // Parents are created here because an archive may hold files without separate
                // directory entries.
                Files.createDirectories(output.getParent());
                long outputSize = 0;
                try (InputStream input = zip.getInputStream(entry); OutputStream stream = Files.newOutputStream(output)) {
                    byte[] buffer = new byte[16384];
                    // The file, total and ratio limits count the bytes actually written, because
                    // declared sizes can be wrong. A partial file left by the throw is removed with
                    // the temporary tree.
                    for (int n; (n = input.read(buffer)) >= 0;) {
                        outputSize += n; total += n;
                        if (outputSize > type.maxSingleFileBytes()) throw new ResourceException("FILE_TOO_LARGE", "A file exceeded the limit while extracting");
                        if (total > type.maxTotalBytes()) throw new ResourceException("ARCHIVE_TOO_LARGE", "Uncompressed size exceeded the limit while extracting");
                        // Ratio by written bytes: an entry with 1,000 compressed bytes is stopped
                        // once more than 100,000 bytes have been read.
                        if (outputSize > entry.getCompressedSize() * MAX_COMPRESSION_RATIO) throw new ResourceException("SUSPICIOUS_COMPRESSION", "Suspicious compression ratio while extracting");
                        stream.write(buffer, 0, n);
                    }
                }
                // Confirms the written path is a plain file and not a link.
                if (Files.isSymbolicLink(output) || !Files.isRegularFile(output, LinkOption.NOFOLLOW_LINKS)) throw new ResourceException("UNSAFE_FILE", "The pack produced an unsafe file");
            }
        }
    }

    /**
     * Reads the id straight from the manifest inside the archive, before extraction, because the
     * id picks the target directory. The manifest text is decoded as UTF-8; character packs use
     * the id field and other types use packId.
     */
    private static String manifestId(Path archive, ResourcePackType type, Charset charset) throws ResourceException {
        try (ZipFile zip = new ZipFile(archive.toFile(), charset)) {
            ZipEntry manifest = zip.getEntry(type.manifestName());
            if (manifest == null) throw new ResourceException("MANIFEST_MISSING", "Manifest not found");
            try (Reader reader = new InputStreamReader(zip.getInputStream(manifest), StandardCharsets.UTF_8)) {
                return type == ResourcePackType.CHARACTER ? requireId(GSON.fromJson(reader, CharacterManifest.class).id) : requireId(GSON.fromJson(reader, SkillPackManifest.class).packId);
            }
        } catch (ResourceException e) { throw e; }
          catch (Exception e) { throw new ResourceException("INVALID_MANIFEST", "Malformed manifest", e); }
    }

    /**
     * Package-visible, so an installed directory can be checked again. The manifest is parsed from
     * disk and the files it names are checked under root.
     */
    static void validateInstalledManifest(Path root, ResourcePackType type) throws ResourceException {
        Path manifest = root.resolve(type.manifestName()).normalize();
        if (!manifest.startsWith(root) || !Files.isRegularFile(manifest, LinkOption.NOFOLLOW_LINKS)) throw new ResourceException("MANIFEST_MISSING", "Installed directory has no manifest");
        try (Reader reader = Files.newBufferedReader(manifest, StandardCharsets.UTF_8)) {
            if (type == ResourcePackType.CHARACTER) {
                CharacterManifest character = GSON.fromJson(reader, CharacterManifest.class);
                validateCharacter(root, character);
            } else {
                SkillPackManifest skillPack = GSON.fromJson(reader, SkillPackManifest.class);
                validateSkillPack(skillPack);
            }
        } catch (ResourceException e) { throw e; }
          catch (Exception e) { throw new ResourceException("INVALID_MANIFEST", "Manifest could not be parsed", e); }
    }

    private static void validateCharacter(Path root, CharacterManifest character) throws ResourceException {
        // Only schema version 1 is accepted.
        if (character == null || character.schemaVersion != 1 || character.avatar == null || character.persona == null) throw new ResourceException("INVALID_MANIFEST", "Character manifest is missing required fields");
        requireId(character.id);
        if (character.avatar.type == null || character.avatar.type.isBlank()) throw new ResourceException("INVALID_AVATAR", "Character manifest declares no avatar type");
        // Scale must be greater than 0.05 and at most 16; a scale of exactly 0.05 is refused.
        if (character.avatar.scale <= 0.05F || character.avatar.scale > 16.0F) throw new ResourceException("INVALID_SCALE", "Avatar scale is out of range");
        // Type names are compared case-insensitively, so PMX takes the pmx branch. pmx and pmd
        // need the model file, geckolib and geo need model and texture, and player needs only a
        // name of 1 to 16 letters, digits or underscores.
        switch (character.avatar.type.toLowerCase(java.util.Locale.ROOT)) {
            case "pmx", "pmd" -> requireContainedFile(root, character.avatar.model);
            case "geckolib", "geo" -> { requireContainedFile(root, character.avatar.model); requireContainedFile(root, character.avatar.texture); }
            case "player" -> { if (character.avatar.playerName == null || !character.avatar.playerName.matches("[A-Za-z0-9_]{1,16}")) throw new ResourceException("INVALID_PLAYER", "Player avatars need a valid playerName"); }
            default -> throw new ResourceException("INVALID_AVATAR", "Unsupported avatar type");
        }
        // Motions and portrait are optional, but when named they must exist inside root like the
        // required files.
        optionalContainedFile(root, character.avatar.idleMotion); optionalContainedFile(root, character.avatar.walkMotion); optionalContainedFile(root, character.avatar.talkMotion); optionalContainedFile(root, character.persona.portrait);
    }

    private static void validateSkillPack(SkillPackManifest skillPack) throws ResourceException {
        // An empty skills list passes; each listed skill must have a valid id, type builtin_ref
        // and a nonblank builtinRef.
        if (skillPack == null || skillPack.schemaVersion != 1 || skillPack.skills == null) throw new ResourceException("INVALID_MANIFEST", "Skill pack manifest is missing required fields");
        requireId(skillPack.packId);
        for (SkillPackManifest.SkillDefinition skill : skillPack.skills) {
            requireId(skill.id);
            if (!"builtin_ref".equals(skill.type) || skill.builtinRef == null || skill.builtinRef.isBlank()) throw new ResourceException("UNSUPPORTED_SKILL", "Only builtin_ref declarative skills are supported");
        }
    }

    /**
     * Applies the same rules as archive entry names to a manifest-relative path and returns the
     * normalized path when it is a regular, non-link file under root.
     */
    static Path requireContainedFile(Path root, String candidate) throws ResourceException {
        if (candidate == null || candidate.isBlank()) throw new ResourceException("FILE_MISSING", "Manifest references an empty file path");
        String safe = safeEntryName(candidate);
        Path target = root.resolve(safe).normalize();
        if (!target.startsWith(root) || !Files.isRegularFile(target, LinkOption.NOFOLLOW_LINKS) || Files.isSymbolicLink(target)) throw new ResourceException("FILE_MISSING", "Referenced file is missing or unsafe: " + candidate);
        return target;
    }

    private static void optionalContainedFile(Path root, String candidate) throws ResourceException { if (candidate != null && !candidate.isBlank()) requireContainedFile(root, candidate); }
    private static void validateExtension(String name, ResourcePackType type) throws ResourceException {
        String lower = name.toLowerCase(java.util.Locale.ROOT);
        // Only the name is lowercased before the suffix test, so each allowed extension is
        // compared exactly as the type supplies it.
        if (type.allowedExtensions().stream().noneMatch(lower::endsWith)) throw new ResourceException("UNSUPPORTED_FILE", "Pack contains a disallowed file type: " + name);
    }
    private static String safeEntryName(String raw) throws ResourceException {
        // A NUL character anywhere rejects the name.
        if (raw == null || raw.isBlank() || raw.indexOf('\0') >= 0) throw new ResourceException("UNSAFE_PATH", "ZIP contains an empty path");
        // Backslashes count as separators and trailing slashes are dropped, so a\b\ becomes a/b.
        String normalized = raw.replace('\\', '/');
        while (normalized.endsWith("/")) normalized = normalized.substring(0, normalized.length() - 1);
        // Names starting with a slash or with a drive prefix such as C: are refused.
        if (normalized.isBlank() || normalized.startsWith("/") || normalized.matches("^[A-Za-z]:.*")) throw new ResourceException("UNSAFE_PATH", "ZIP contains an absolute path or drive letter");
        String[] parts = normalized.split("/", -1);
        // At most 16 segments; a/b has two.
        if (parts.length > 16) throw new ResourceException("UNSAFE_PATH", "ZIP path is nested too deeply");
        // Blank segments catch doubled slashes such as a//b.
        for (String part : parts) if (part.equals("..") || part.equals(".") || part.isBlank()) throw new ResourceException("UNSAFE_PATH", "ZIP contains a traversal or invalid path");
        return normalized;
    }
    private static String requireId(String value) throws ResourceException {
        // Ids are 2 to 128 letters, digits, dots, underscores, colons or hyphens, with no two dots
        // in a row; slashes are not in the set, so an id stays one path segment once colons are
        // replaced.
        if (value == null || !value.matches("[\\p{L}\\p{N}._:-]{2,128}") || value.contains("..")) throw new ResourceException("INVALID_ID", "Invalid resource id");
        return value;
    }
    private static String safeDirectoryName(String id) { return id.replace(':', '_'); }
    /**
     * Tries an atomic move first and falls back to a plain replacing move when that throws, for
     * example when atomic moves are unsupported.
     */
    private static void move(Path source, Path target) throws IOException { try { Files.move(source, target, java.nio.file.StandardCopyOption.ATOMIC_MOVE, java.nio.file.StandardCopyOption.REPLACE_EXISTING); } catch (IOException ignored) { Files.move(source, target, java.nio.file.StandardCopyOption.REPLACE_EXISTING); } }
    /**
     * Deletes children before parents by walking in reverse path order; a missing root returns at
     * once, and Files.walk does not follow links by default.
     */
    static void deleteTree(Path root) throws IOException { if (!Files.exists(root, LinkOption.NOFOLLOW_LINKS)) return; try (var walk = Files.walk(root)) { for (Path path : walk.sorted(Comparator.reverseOrder()).toList()) Files.deleteIfExists(path); } }

    /**
     * Result of inspect; names holds the cleaned file names in the order the ZIP lists them.
     */
    public record Inspection(Charset charset, int fileCount, long totalUncompressedBytes, List<String> names) {}
    /**
     * Caller hook run once the new directory is in place; throwing any exception rolls the install
     * back.
     */
    @FunctionalInterface
    public interface InstallValidator { void validate(Path installedDirectory, String resourceId) throws Exception; }
    /**
     * zipCharset is the charset's name, UTF-8 or GB18030 when produced by install.
     */
    public record InstallResult(String resourceId, Path directory, String sha256, String zipCharset) {}
}
