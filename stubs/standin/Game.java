// Stand-in launcher: does the host's part of starting the mod (a stand-in for the game, not the game).
package standin;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.coordinates.Vec3Argument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.ClientModLoading;
import net.minecraftforge.fml.ModLoader;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.registries.ModRegistration;

/**
 * Loads the mod as Forge would, starts the integrated server with one player and plays the lines
 * typed on standard input. Tests use the same class in-process through {@link #start()} and
 * {@link #type(String)}.
 */
public final class Game {
    public static final String PLAYER_NAME = "Player";
    public static final UUID PLAYER_UUID = UUID.nameUUIDFromBytes(("OfflinePlayer:" + PLAYER_NAME).getBytes(StandardCharsets.UTF_8));

    private final MinecraftServer server;
    private final ServerPlayer player;
    private final boolean realTime;
    private boolean stopped;

    private Game(boolean realTime) {
        this.realTime = realTime;
        Path gameDir = FMLPaths.GAMEDIR.get();
        ModLoader.load("com.veldazo.customsoul.CustomSoulMod");
        ModRegistration.fireAll(ModLoader.modBus());
        ClientModLoading.fireAll(ModLoader.modBus());
        server = new MinecraftServer(gameDir.resolve("world"));
        registerHostCommands();
        server.start();
        player = server.addPlayer(PLAYER_NAME, PLAYER_UUID);
        Minecraft.m_91087_().join(player);
    }

    /** Starts a game that ticks as fast as it is asked to (for tests). */
    public static Game start() {
        return new Game(false);
    }

    public MinecraftServer server() {
        return server;
    }

    public ServerPlayer player() {
        return player;
    }

    /** One tick of the server, then of the client. */
    public void tick() {
        long started = System.nanoTime();
        server.tickServer();
        Minecraft.m_91087_().tick();
        if (realTime) {
            long left = 50L - (System.nanoTime() - started) / 1_000_000L;
            if (left > 0) {
                try {
                    Thread.sleep(left);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

    public void ticks(int count) {
        for (int i = 0; i < count; i++) {
            tick();
        }
    }

    /** Plays one input line; false once the game has quit. */
    public boolean type(String line) {
        String input = line.strip();
        if (input.isEmpty() || input.startsWith("#")) {
            return !stopped;
        }
        System.out.println("> " + input);
        String[] words = input.split("\\s+");
        try {
            switch (words[0]) {
                case "quit" -> stop();
                case "wait" -> ticks(Integer.parseInt(words[1]));
                case "use" -> use(new BlockPos(Integer.parseInt(words[1]), Integer.parseInt(words[2]), Integer.parseInt(words[3])));
                case "interact" -> interact();
                default -> {
                    if (input.startsWith("/")) {
                        server.runCommand(player, input.substring(1));
                        tick();
                    } else if (!ClientInput.handle(this, input)) {
                        System.out.println("Unknown input: " + input);
                    }
                }
            }
        } catch (RuntimeException e) {
            System.out.println("Bad input: " + input + " (" + e + ")");
        }
        return !stopped;
    }

    /** Stops the server so the mod's stores flush. */
    public void stop() {
        if (!stopped) {
            stopped = true;
            server.stop();
            Minecraft.m_91087_().leave();
        }
    }

    /** Uses the held item on the top face of the block. */
    private void use(BlockPos pos) {
        ItemStack held = player.m_21205_();
        // Only the held item's useOn runs. Vanilla first lets the clicked block's state handle the
        // use, unless the player is sneaking, and turns to the item only when the block does not
        // take it.
        InteractionResult result = held.m_41720_().m_6225_(new UseOnContext(player, InteractionHand.MAIN_HAND, pos, Direction.UP));
        System.out.println("use " + held + " on " + pos.m_123344_() + ": " + result);
        tick();
    }

    /** Right-clicks the nearest mob: the entity's interaction first, then the held item's. */
    private void interact() {
        Mob target = player.m_9236_().m_45976_(Mob.class, player.m_20191_().m_82400_(8.0D)).stream()
                .min(Comparator.comparingDouble(mob -> mob.m_20280_(player))).orElse(null);
        if (target == null) {
            System.out.println("Nothing to interact with");
            return;
        }
        ItemStack held = player.m_21205_();
        InteractionResult result = target.interact(player, InteractionHand.MAIN_HAND);
        if (!result.consumesAction()) {
            result = held.m_41720_().m_6880_(held, player, target, InteractionHand.MAIN_HAND);
        }
        System.out.println("interact with " + target.m_7755_().getString() + ": " + result);
        tick();
    }

    /** The few host commands that give a job its input: give, setblock, summon, time set. */
    private void registerHostCommands() {
        // This give takes just an item and an optional count, with no target player, unlike
        // vanilla's give <targets> <item> [<count>]. The one player here is always the receiver.
        server.dispatcher().register(Commands.m_82127_("give").then(Commands.m_82129_("item", StringArgumentType.word())
                .executes(context -> give(context, 1))
                .then(Commands.m_82129_("count", IntegerArgumentType.integer(1, 6400))
                        .executes(context -> give(context, IntegerArgumentType.getInteger(context, "count"))))));
        // This setblock takes a Vec3 position floored to a block and a block id where only an
        // [age=N] suffix is read. Vanilla setblock takes block coordinates and parses any block
        // state properties and NBT.
        server.dispatcher().register(Commands.m_82127_("setblock").then(Commands.m_82129_("pos", Vec3Argument.m_120841_())
                .then(Commands.m_82129_("block", StringArgumentType.word()).executes(this::setBlock))));
        // The position is required here. In vanilla summon it is optional, defaults to the command
        // source's position, and may be followed by NBT.
        server.dispatcher().register(Commands.m_82127_("summon").then(Commands.m_82129_("entity", StringArgumentType.word())
                .then(Commands.m_82129_("pos", Vec3Argument.m_120841_()).executes(this::summon))));
        // Only a plain tick count is accepted. Vanilla time set also takes day, noon, night and
        // midnight, and times with a unit suffix such as 1d.
        server.dispatcher().register(Commands.m_82127_("time").then(Commands.m_82127_("set")
                .then(Commands.m_82129_("ticks", IntegerArgumentType.integer(0, Integer.MAX_VALUE)).executes(context -> {
                    int ticks = IntegerArgumentType.getInteger(context, "ticks");
                    server.m_129785_().forEach(level -> level.setDayTime(ticks));
                    context.getSource().m_288197_(() -> Component.m_237113_("Set the time to " + ticks), false);
                    return 1;
                }))));
    }

    private int give(CommandContext<CommandSourceStack> context, int count) {
        ResourceLocation id = id(StringArgumentType.getString(context, "item"));
        Item item = BuiltInRegistries.f_257033_.m_7745_(id);
        if (item == null) {
            context.getSource().m_81352_(Component.m_237113_("Unknown item " + id));
            return 0;
        }
        ItemStack held = player.m_21205_();
        // The new stack replaces the main hand and the old stack moves to the inventory. Vanilla
        // give adds the stack to the inventory and leaves the hand as it was.
        player.setMainHand(new ItemStack(item, count));
        if (!held.m_41619_()) {
            player.m_150109_().m_36054_(held);
        }
        context.getSource().m_288197_(() -> Component.m_237113_("Gave " + count + " " + id), false);
        return 1;
    }

    private int setBlock(CommandContext<CommandSourceStack> context) {
        String text = StringArgumentType.getString(context, "block");
        int age = 0;
        int bracket = text.indexOf("[age=");
        if (bracket >= 0) {
            age = Integer.parseInt(text.substring(bracket + 5, text.indexOf(']', bracket)));
            text = text.substring(0, bracket);
        }
        ResourceLocation id = id(text);
        Block block = BuiltInRegistries.f_256975_.m_7745_(id);
        if (block == null) {
            context.getSource().m_81352_(Component.m_237113_("Unknown block " + id));
            return 0;
        }
        Vec3 at = Vec3Argument.m_120844_(context, "pos");
        BlockPos pos = BlockPos.m_274561_(at.f_82479_, at.f_82480_, at.f_82481_);
        BlockState state = block.m_49966_().withAge(age);
        player.m_9236_().m_46597_(pos, state);
        context.getSource().m_288197_(() -> Component.m_237113_("Changed the block at " + pos.m_123344_() + " to " + id), false);
        return 1;
    }

    private int summon(CommandContext<CommandSourceStack> context) {
        ResourceLocation id = id(StringArgumentType.getString(context, "entity"));
        EntityType<?> type = BuiltInRegistries.f_256780_.m_7745_(id);
        Entity entity = type == null ? null : type.m_20615_(player.m_9236_());
        if (entity == null) {
            context.getSource().m_81352_(Component.m_237113_("Unable to summon " + id));
            return 0;
        }
        Vec3 at = Vec3Argument.m_120844_(context, "pos");
        entity.m_7678_(at.f_82479_, at.f_82480_, at.f_82481_, 0.0F, 0.0F);
        player.m_9236_().m_7967_(entity);
        context.getSource().m_288197_(() -> Component.m_237113_("Summoned new " + entity.m_7755_().getString()), false);
        return 1;
    }

    private static ResourceLocation id(String text) {
        return text.contains(":") ? new ResourceLocation(text) : ResourceLocation.fromNamespaceAndPath("minecraft", text);
    }

    /** Plays standard input in real time: 20 ticks a second, each typed line on the game thread. */
    public static void main(String[] args) throws Exception {
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                String line;
                while ((line = in.readLine()) != null) {
                    lines.add(line);
                }
            } catch (Exception e) {
                System.out.println("Input closed: " + e);
            }
            lines.add("quit");
        }, "stdin");
        reader.setDaemon(true);
        Game game = new Game(true);
        reader.start();
        System.out.println("Game started in " + FMLPaths.GAMEDIR.get().toAbsolutePath() + "; type e.g. /csi agent spawn, /csi say <text>, use x y z, interact, wait <ticks>, screen, quit (README.md lists every input)");
        while (true) {
            String line = lines.poll();
            if (line == null) {
                game.tick();
            } else if (!game.type(line)) {
                break;
            }
        }
        System.exit(0);
    }
}
