// Stand-in for the host (net.minecraft.server.MinecraftServer), written for this project; not the real host code.
package net.minecraft.server;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.logging.LogUtils;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.level.storage.WorldData;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.server.ServerLifecycleHooks;
import org.slf4j.Logger;

/** The integrated server: three levels, one player list, commands, and a task queue run each tick. */
public class MinecraftServer implements Executor {
    private static final Logger LOGGER = LogUtils.getLogger();
    private final Path worldDir;
    private final List<ServerLevel> levels = new ArrayList<>();
    private final PlayerList playerList = new PlayerList();
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private int tickCount;

    public MinecraftServer(Path worldDir) {
        this.worldDir = worldDir;
        for (String id : new String[] {"overworld", "the_nether", "the_end"}) {
            levels.add(new ServerLevel(this, ResourceKey.create(ResourceLocation.fromNamespaceAndPath("minecraft", id))));
        }
    }

    /** Registers commands, makes this the current server, loads the saved entities and posts ServerStartedEvent. */
    public void start() {
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
        ServerLifecycleHooks.setCurrentServer(this);
        levels.forEach(this::loadEntities);
        MinecraftForge.EVENT_BUS.post(new ServerStartedEvent(this));
    }

    /** Logs every player out, posts ServerStoppingEvent, saves the entities and lets go of the server. */
    public void stop() {
        for (ServerPlayer player : List.copyOf(playerList.m_11314_())) {
            MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        }
        MinecraftForge.EVENT_BUS.post(new ServerStoppingEvent(this));
        levels.forEach(this::saveEntities);
        ServerLifecycleHooks.setCurrentServer(null);
    }

    /** Where a level's entities are saved, e.g. world/entities/overworld.dat. */
    private Path entitiesFile(ServerLevel level) {
        // Each level's entities go into one NBT file here, unlike the host, which stores them in
        // region files split by chunk.
        return worldDir.resolve("entities").resolve(level.m_46472_().m_135782_().m_135815_() + ".dat");
    }

    /** Writes every entity but the players: its type id and saveWithoutId data. */
    private void saveEntities(ServerLevel level) {
        ListTag entities = new ListTag();
        for (Entity entity : level.m_8583_()) {
            // Players are left out and never saved by this stub, whereas the host keeps each
            // player's data in its own file.
            if (!(entity instanceof Player) && entity.m_6095_() != null) {
                CompoundTag tag = new CompoundTag();
                tag.m_128359_("id", BuiltInRegistries.f_256780_.m_7981_(entity.m_6095_()).toString());
                entity.saveWithoutId(tag);
                entities.add(tag);
            }
        }
        CompoundTag root = new CompoundTag();
        root.m_128365_("Entities", entities);
        Path file = entitiesFile(level);
        try {
            Files.createDirectories(file.getParent());
            try (DataOutputStream output = new DataOutputStream(Files.newOutputStream(file))) {
                NbtIo.write(root, output);
            }
        } catch (IOException e) {
            LOGGER.error("Could not save the entities of {}", level.m_46472_(), e);
        }
    }

    /** Creates each saved entity of its type, loads its data and adds it as the level adds any entity. */
    private void loadEntities(ServerLevel level) {
        Path file = entitiesFile(level);
        if (!Files.isRegularFile(file)) {
            return;
        }
        try (DataInputStream input = new DataInputStream(Files.newInputStream(file))) {
            ListTag entities = NbtIo.read(input).m_128437_("Entities", Tag.TAG_COMPOUND);
            for (int index = 0; index < entities.size(); index++) {
                CompoundTag tag = entities.m_128728_(index);
                EntityType<?> type = BuiltInRegistries.f_256780_.m_7745_(new ResourceLocation(tag.m_128461_("id")));
                Entity entity = type == null ? null : type.m_20615_(level);
                if (entity != null) {
                    entity.load(tag);
                    level.m_7967_(entity);
                }
            }
        } catch (IOException e) {
            LOGGER.error("Could not load the entities of {}", level.m_46472_(), e);
        }
    }

    /** One server tick: queued tasks, tick START, the levels, tick END. */
    public void tickServer() {
        Runnable task;
        while ((task = tasks.poll()) != null) {
            task.run();
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, this));
        for (ServerLevel level : levels) {
            level.tick();
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, this));
        tickCount++;
    }

    public ServerPlayer addPlayer(String name, UUID uuid) {
        ServerLevel overworld = overworld();
        ServerPlayer player = new ServerPlayer(overworld, uuid, name);
        // Every player starts at this fixed point in the overworld, unlike the host, which places
        // a new player at the world spawn.
        player.m_6034_(0.5D, Level.GROUND_Y + 1, 0.5D);
        playerList.m_11314_().add(player);
        overworld.m_7967_(player);
        return player;
    }

    /** Runs a command line (without the slash) as the player; a parse error is shown as a failure. */
    public int runCommand(ServerPlayer player, String line) {
        CommandSourceStack source = new CommandSourceStack(this, player);
        try {
            return dispatcher.execute(line, source);
        } catch (CommandSyntaxException e) {
            source.m_81352_(net.minecraft.network.chat.Component.m_237113_(e.getMessage()));
            return 0;
        }
    }

    public CommandDispatcher<CommandSourceStack> dispatcher() {
        return dispatcher;
    }

    public ServerLevel overworld() {
        return levels.get(0);
    }

    @Override
    public void execute(Runnable task) {
        tasks.add(task);
    }

    public Iterable<ServerLevel> m_129785_() {
        return levels;
    }

    public Path m_129843_(LevelResource resource) {
        return worldDir.resolve(resource.id()).normalize();
    }

    public WorldData m_129910_() {
        return () -> worldDir.getFileName().toString();
    }

    public int m_129921_() {
        return tickCount;
    }

    public PlayerList m_6846_() {
        return playerList;
    }

    public boolean m_6982_() {
        return false;
    }
}
