package com.veldazo.customsoul.build;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.veldazo.customsoul.CustomSoulMod;
import com.veldazo.customsoul.config.CustomSoulConfig;

import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.LevelResource;

/**
 * Runs at most one build job and keeps one undo record per owner. Everything runs on the server
 * thread. A job places its positions in order, a few per tick; every block it replaces is recorded
 * so undo can put it back. The singleton outlives integrated-server sessions, so load and clear
 * bind and drop the state of one world.
 */
public final class BuildManager {
    private static final BuildManager INSTANCE = new BuildManager();
    private static final Gson GSON = new Gson();
    private static final Set<String> SHAPES = Set.of("box", "tower", "wall", "platform");
    /** The ghost preview pulses every 10 ticks, over at most 64 of the positions. */
    private static final int PREVIEW_INTERVAL = 10;
    private static final int PREVIEW_POINTS = 64;
    private final Map<UUID, Job> jobs = new LinkedHashMap<>();
    private final Map<UUID, UndoRecord> undoRecords = new HashMap<>();

    private BuildManager() {
    }

    public static BuildManager get() {
        return INSTANCE;
    }

    /**
     * Checks, in order: the build switch, the multiplayer switch, the shape, each side against
     * maxSideLength, the block count against maxBlocks, the block id, and finally that the owner
     * has no job running. The blueprint's lower north-west corner sits at origin and it extends
     * towards +x, +y and +z. A new job replaces the owner's previous undo record.
     */
    public StartResult start(ServerPlayer owner, BlockPos origin, BuildBlueprint blueprint) {
        CustomSoulConfig.Build settings = CustomSoulConfig.get().skill.build;
        if (!settings.enabled)
            return new StartResult(false, "BUILD_DISABLED", 0);
        MinecraftServer server = owner.m_20194_();
        // Only integrated servers (single player or a LAN host) count as not multiplayer.
        if (!settings.allowMultiplayer && server != null && server.m_6982_())
            return new StartResult(false, "MULTIPLAYER_DISABLED", 0);
        if (blueprint == null)
            return new StartResult(false, "INVALID_BLUEPRINT", 0);
        String shape = shapeOf(blueprint);
        if (!SHAPES.contains(shape))
            return new StartResult(false, "INVALID_SHAPE", 0);
        int maxSide = settings.maxSideLength;
        if (outside(blueprint.width(), maxSide) || outside(blueprint.height(), maxSide)
                || outside(blueprint.depth(), maxSide))
            return new StartResult(false, "INVALID_SIZE", maxSide);
        // Sides are bounded above, so counting first keeps a too large plan from being allocated.
        int count = count(blueprint);
        if (count > settings.maxBlocks)
            return new StartResult(false, "TOO_MANY_BLOCKS", count);
        Optional<BlockState> state = blockState(blueprint.block());
        if (state.isEmpty())
            return new StartResult(false, "INVALID_BLOCK", 0);
        UUID ownerId = owner.m_20148_();
        if (jobs.containsKey(ownerId))
            return new StartResult(false, "BUSY", 0);
        String dimension = dimensionOf(owner.m_284548_());
        UndoRecord record = new UndoRecord(dimension, state.get(), new ArrayList<>());
        undoRecords.put(ownerId, record);
        jobs.put(ownerId, new Job(blueprint, origin, dimension, positions(blueprint, origin), state.get(),
                record, Math.max(0, settings.ghostPreviewTicks)));
        return new StartResult(true, "STARTED", count);
    }

    /** Stops the owner's job. What it already placed stays and can still be undone. */
    public StartResult cancel(UUID owner) {
        Job job = jobs.remove(owner);
        if (job == null)
            return new StartResult(false, "NO_BUILD", 0);
        return new StartResult(true, "CANCELLED", job.record.changes.size());
    }

    /**
     * Restores the blocks of the owner's last build, newest first, and stops it if it is still
     * running. A position the build no longer holds (mined or replaced since) is left alone. The
     * count is the number of restored blocks.
     */
    public StartResult undo(MinecraftServer server, UUID owner) {
        UndoRecord record = undoRecords.get(owner);
        if (record == null || record.changes.isEmpty())
            return new StartResult(false, "NOTHING_TO_UNDO", 0);
        jobs.remove(owner);
        undoRecords.remove(owner);
        ServerLevel level = level(server, record.dimension);
        int restored = 0;
        if (level != null) {
            for (int i = record.changes.size() - 1; i >= 0; i--) {
                Change change = record.changes.get(i);
                if (level.m_8055_(change.pos()).equals(record.placed)
                        && level.m_46597_(change.pos(), change.previous()))
                    restored++;
            }
        }
        return new StartResult(true, "UNDONE", restored);
    }

    public boolean hasActiveJob(UUID owner) {
        return jobs.containsKey(owner);
    }

    public int activeJobProgress(UUID owner) {
        Job job = jobs.get(owner);
        return job == null ? 0 : job.processed;
    }

    public int activeJobTotal(UUID owner) {
        Job job = jobs.get(owner);
        return job == null ? 0 : job.positions.size();
    }

    public boolean hasUndoRecord(UUID owner) {
        UndoRecord record = undoRecords.get(owner);
        return record != null && !record.changes.isEmpty();
    }

    public BuildStatus status(UUID owner) {
        UndoRecord record = undoRecords.get(owner);
        int undoable = record == null ? 0 : record.changes.size();
        Job job = jobs.get(owner);
        if (job == null)
            return BuildStatus.idle(undoable);
        return new BuildStatus(true, job.blueprint.name(), job.processed, job.positions.size(), undoable);
    }

    /**
     * Each job first shows its ghost preview, then works through blocksPerTick positions per tick
     * (skipped positions count too, so one tick never does more than that). Occupied positions are
     * skipped unless overwriteExisting is on; a block entity or a position outside the build height
     * is always skipped. A finished job tells its owner, if online, how many blocks it placed.
     */
    public void tick(MinecraftServer server) {
        if (jobs.isEmpty())
            return;
        CustomSoulConfig.Build settings = CustomSoulConfig.get().skill.build;
        int perTick = Math.max(1, settings.blocksPerTick);
        Iterator<Map.Entry<UUID, Job>> iterator = jobs.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, Job> entry = iterator.next();
            Job job = entry.getValue();
            ServerLevel level = level(server, job.dimension);
            if (level == null)
                continue;
            if (job.previewTicks > 0) {
                if (job.previewTicks % PREVIEW_INTERVAL == 0)
                    preview(level, job);
                job.previewTicks--;
                continue;
            }
            for (int done = 0; done < perTick && job.processed < job.positions.size(); done++)
                place(level, job, job.positions.get(job.processed++), settings.overwriteExisting);
            if (job.processed < job.positions.size())
                continue;
            iterator.remove();
            ServerPlayer owner = server.m_6846_().m_11259_(entry.getKey());
            if (owner != null)
                owner.m_213846_(new StartResult(true, "COMPLETED", job.record.changes.size()).message());
        }
    }

    /**
     * Writes jobs and undo records to the world folder when persistAcrossRestart is on; with it off
     * an older file is removed, so it cannot come back later. Errors are only logged.
     */
    public void save(MinecraftServer server) {
        if (server == null)
            return;
        Path file = file(server);
        try {
            if (!CustomSoulConfig.get().skill.build.persistAcrossRestart) {
                Files.deleteIfExists(file);
                return;
            }
            Files.createDirectories(file.getParent());
            Path temporary = file.resolveSibling(file.getFileName() + ".tmp");
            try (Writer writer = Files.newBufferedWriter(temporary, StandardCharsets.UTF_8)) {
                GSON.toJson(toJson(), writer);
            }
            try {
                Files.move(temporary, file, StandardCopyOption.REPLACE_EXISTING,
                        StandardCopyOption.ATOMIC_MOVE);
            } catch (Exception ignored) {
                Files.move(temporary, file, StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (Exception exception) {
            CustomSoulMod.LOGGER.warn("Could not save Custom Soul builds", exception);
        }
    }

    /**
     * Drops whatever is in memory, then restores the saved jobs and undo records when
     * persistAcrossRestart is on. Invalid entries are skipped one by one.
     */
    public void load(MinecraftServer server) {
        jobs.clear();
        undoRecords.clear();
        if (server == null || !CustomSoulConfig.get().skill.build.persistAcrossRestart)
            return;
        Path file = file(server);
        if (!Files.isRegularFile(file))
            return;
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            JsonElement root = JsonParser.parseReader(reader);
            if (!root.isJsonObject())
                return;
            JsonObject object = root.getAsJsonObject();
            if (object.has("undo"))
                for (JsonElement element : object.getAsJsonArray("undo"))
                    readUndo(element.getAsJsonObject());
            if (object.has("jobs"))
                for (JsonElement element : object.getAsJsonArray("jobs"))
                    readJob(element.getAsJsonObject());
        } catch (Exception exception) {
            CustomSoulMod.LOGGER.warn("Could not load Custom Soul builds", exception);
            jobs.clear();
            undoRecords.clear();
        }
    }

    /** Saves (if persisting) and then forgets the world's builds; called when the server stops. */
    public void clear(MinecraftServer server) {
        save(server);
        jobs.clear();
        undoRecords.clear();
    }

    /** Short untranslated English text for a result code; unknown codes are returned as they are. */
    public static String neutral(String code, int count) {
        String value = code == null ? "" : code;
        return switch (value) {
            case "STARTED" -> "Build started: " + count + " blocks to place";
            case "COMPLETED" -> "Build finished: " + count + " blocks placed";
            case "CANCELLED" -> "Build cancelled after " + count + " blocks";
            case "UNDONE" -> "Build undone: " + count + " blocks restored";
            case "NO_BUILD" -> "There is no build in progress";
            case "NOTHING_TO_UNDO" -> "There is no build to undo";
            case "BUSY" -> "A build is already in progress";
            case "BUILD_DISABLED" -> "Building is disabled in the config";
            case "MULTIPLAYER_DISABLED" -> "Building is disabled on multiplayer servers";
            case "INVALID_SHAPE" -> "Unknown shape; use box, tower, wall or platform";
            case "INVALID_SIZE" -> "Each side must be between 1 and " + count + " blocks";
            case "TOO_MANY_BLOCKS" -> "The blueprint needs " + count + " blocks, more than allowed";
            case "INVALID_BLOCK" -> "Unknown or unplaceable block id";
            case "INVALID_BLUEPRINT" -> "The blueprint is invalid";
            case "INVALID_BLUEPRINT_NAME" -> "Blueprint names may use letters, digits, '_', '-' and '.'";
            case "BLUEPRINT_NOT_FOUND" -> "No blueprint with that name";
            case "BLUEPRINT_SAVE_FAILED" -> "The blueprint could not be saved";
            default -> value;
        };
    }

    /**
     * The outcome of start, cancel or undo. The count is the block count of the action: blocks to
     * place, placed, or restored; for INVALID_SIZE the side limit, for TOO_MANY_BLOCKS the count
     * needed.
     */
    public record StartResult(boolean success, String code, int blockCount) {
        public Component message() {
            return Component.m_237110_("message.customsoul.build." + code, blockCount);
        }

        public String neutralMessage() {
            return neutral(code, blockCount);
        }
    }

    private static boolean outside(int side, int maxSide) {
        return side < 1 || side > maxSide;
    }

    private static String shapeOf(BuildBlueprint blueprint) {
        return blueprint.shape() == null ? "" : blueprint.shape().strip().toLowerCase(Locale.ROOT);
    }

    /**
     * A wall is one block deep and a platform one block high whatever the blueprint says. Hollow
     * leaves the inside of a box empty and a tower open at top and bottom; walls and platforms
     * are always solid.
     */
    private static boolean included(BuildBlueprint blueprint, int x, int y, int z) {
        String shape = shapeOf(blueprint);
        if (!blueprint.hollow() || shape.equals("wall") || shape.equals("platform"))
            return true;
        boolean side = x == 0 || x == blueprint.width() - 1 || z == 0 || z == blueprint.depth() - 1;
        return shape.equals("tower") ? side : side || y == 0 || y == blueprint.height() - 1;
    }

    private static int height(BuildBlueprint blueprint) {
        return shapeOf(blueprint).equals("platform") ? 1 : blueprint.height();
    }

    private static int depth(BuildBlueprint blueprint) {
        return shapeOf(blueprint).equals("wall") ? 1 : blueprint.depth();
    }

    private static int count(BuildBlueprint blueprint) {
        int count = 0;
        for (int y = 0; y < height(blueprint); y++)
            for (int x = 0; x < blueprint.width(); x++)
                for (int z = 0; z < depth(blueprint); z++)
                    if (included(blueprint, x, y, z))
                        count++;
        return count;
    }

    /** Bottom layer first, so each layer rests on the one below. */
    private static List<BlockPos> positions(BuildBlueprint blueprint, BlockPos origin) {
        List<BlockPos> positions = new ArrayList<>();
        for (int y = 0; y < height(blueprint); y++)
            for (int x = 0; x < blueprint.width(); x++)
                for (int z = 0; z < depth(blueprint); z++)
                    if (included(blueprint, x, y, z))
                        positions.add(origin.m_7918_(x, y, z));
        return positions;
    }

    /**
     * Resolves an id such as "minecraft:stone" (namespace optional, case ignored) to the block's
     * default state. Air and malformed ids give empty.
     */
    private static Optional<BlockState> blockState(String id) {
        if (id == null)
            return Optional.empty();
        String text = id.strip().toLowerCase(Locale.ROOT);
        int colon = text.indexOf(':');
        String namespace = colon < 0 ? "minecraft" : text.substring(0, colon);
        String path = text.substring(colon + 1);
        if (!namespace.matches("[a-z0-9_.-]+") || !path.matches("[a-z0-9_./-]+"))
            return Optional.empty();
        // The block registry answers an unknown id with air, which is refused like air itself.
        return Optional.ofNullable(BuiltInRegistries.f_256975_.m_7745_(ResourceLocation.fromNamespaceAndPath(namespace,
                path))).map(Block::m_49966_).filter(state -> !state.m_60795_());
    }

    private static void place(ServerLevel level, Job job, BlockPos pos, boolean overwrite) {
        if (pos.m_123342_() < level.m_141937_() || pos.m_123342_() >= level.m_151558_())
            return;
        BlockState previous = level.m_8055_(pos);
        if (previous.equals(job.state))
            return;
        // A block entity's contents could not be brought back by undo, so it is never replaced.
        if (!previous.m_60795_() && (!overwrite || level.m_7702_(pos) != null))
            return;
        if (level.m_46597_(pos, job.state))
            job.record.changes.add(new Change(pos, previous));
    }

    private static void preview(ServerLevel level, Job job) {
        int step = Math.max(1, job.positions.size() / PREVIEW_POINTS);
        for (int i = 0; i < job.positions.size(); i += step) {
            BlockPos pos = job.positions.get(i);
            level.m_8767_(ParticleTypes.f_123748_, pos.m_123341_() + 0.5, pos.m_123342_() + 0.5,
                    pos.m_123343_() + 0.5, 1, 0.0, 0.0, 0.0, 0.0);
        }
    }

    private static String dimensionOf(ServerLevel level) {
        return level.m_46472_().m_135782_().toString();
    }

    private static ServerLevel level(MinecraftServer server, String dimension) {
        if (server == null)
            return null;
        for (ServerLevel level : server.m_129785_())
            if (dimensionOf(level).equals(dimension))
                return level;
        return null;
    }

    private static Path file(MinecraftServer server) {
        return server.m_129843_(LevelResource.f_78182_).resolve("customsoul_builds.json");
    }

    private JsonObject toJson() {
        JsonObject root = new JsonObject();
        JsonArray undo = new JsonArray();
        undoRecords.forEach((owner, record) -> {
            JsonObject object = new JsonObject();
            object.addProperty("owner", owner.toString());
            object.addProperty("dimension", record.dimension);
            object.addProperty("placed", writeState(record.placed));
            JsonArray changes = new JsonArray();
            for (Change change : record.changes) {
                JsonArray entry = new JsonArray();
                entry.add(change.pos().m_123341_());
                entry.add(change.pos().m_123342_());
                entry.add(change.pos().m_123343_());
                entry.add(writeState(change.previous()));
                changes.add(entry);
            }
            object.add("changes", changes);
            undo.add(object);
        });
        root.add("undo", undo);
        JsonArray jobArray = new JsonArray();
        jobs.forEach((owner, job) -> {
            JsonObject object = new JsonObject();
            object.addProperty("owner", owner.toString());
            object.addProperty("dimension", job.dimension);
            object.addProperty("x", job.origin.m_123341_());
            object.addProperty("y", job.origin.m_123342_());
            object.addProperty("z", job.origin.m_123343_());
            object.add("blueprint", GSON.toJsonTree(job.blueprint));
            object.addProperty("processed", job.processed);
            object.addProperty("previewTicks", job.previewTicks);
            jobArray.add(object);
        });
        root.add("jobs", jobArray);
        return root;
    }

    private void readUndo(JsonObject object) {
        BlockState placed = readState(object.get("placed").getAsString());
        if (placed == null)
            return;
        List<Change> changes = new ArrayList<>();
        for (JsonElement element : object.getAsJsonArray("changes")) {
            JsonArray entry = element.getAsJsonArray();
            BlockState previous = readState(entry.get(3).getAsString());
            if (previous != null)
                changes.add(new Change(new BlockPos(entry.get(0).getAsInt(), entry.get(1).getAsInt(),
                        entry.get(2).getAsInt()), previous));
        }
        undoRecords.put(UUID.fromString(object.get("owner").getAsString()),
                new UndoRecord(object.get("dimension").getAsString(), placed, changes));
    }

    /** A job resumes where it stopped and keeps adding to its owner's restored undo record. */
    private void readJob(JsonObject object) {
        UUID owner = UUID.fromString(object.get("owner").getAsString());
        BuildBlueprint blueprint = GSON.fromJson(object.get("blueprint"), BuildBlueprint.class);
        UndoRecord record = undoRecords.get(owner);
        Optional<BlockState> state = blockState(blueprint.block());
        if (record == null || state.isEmpty() || !SHAPES.contains(shapeOf(blueprint)))
            return;
        BlockPos origin = new BlockPos(object.get("x").getAsInt(), object.get("y").getAsInt(),
                object.get("z").getAsInt());
        List<BlockPos> positions = positions(blueprint, origin);
        Job job = new Job(blueprint, origin, object.get("dimension").getAsString(), positions, state.get(),
                record, Math.max(0, object.get("previewTicks").getAsInt()));
        job.processed = Math.max(0, Math.min(positions.size(), object.get("processed").getAsInt()));
        jobs.put(owner, job);
    }

    /**
     * Only the block id is written, so a restored state is the block's default one: properties
     * such as facing survive an undo within a session but not across a restart.
     */
    private static String writeState(BlockState state) {
        return BuiltInRegistries.f_256975_.m_7981_(state.m_60734_()).toString();
    }

    private static BlockState readState(String block) {
        int colon = block.indexOf(':');
        Block byName = colon < 0 ? null : BuiltInRegistries.f_256975_.m_7745_(ResourceLocation.fromNamespaceAndPath(
                block.substring(0, colon), block.substring(colon + 1)));
        return byName == null ? null : byName.m_49966_();
    }

    private record Change(BlockPos pos, BlockState previous) {
    }

    private record UndoRecord(String dimension, BlockState placed, List<Change> changes) {
    }

    private static final class Job {
        private final BuildBlueprint blueprint;
        private final BlockPos origin;
        private final String dimension;
        private final List<BlockPos> positions;
        private final BlockState state;
        private final UndoRecord record;
        private int previewTicks;
        private int processed;

        private Job(BuildBlueprint blueprint, BlockPos origin, String dimension, List<BlockPos> positions,
                BlockState state, UndoRecord record, int previewTicks) {
            this.blueprint = blueprint;
            this.origin = origin;
            this.dimension = dimension;
            this.positions = positions;
            this.state = state;
            this.record = record;
            this.previewTicks = previewTicks;
        }
    }
}
