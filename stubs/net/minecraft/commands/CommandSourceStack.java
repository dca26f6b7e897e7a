// Stand-in for the host (net.minecraft.commands.CommandSourceStack), written for this project; not the real host code.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.function.Supplier;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

/**
 * Who runs a command: the server and, unless it is the console, the player.
 */
public class CommandSourceStack {
    private final MinecraftServer server;
    private final ServerPlayer player;

    protected CommandSourceStack() {
        this(null, null);
    }

    /** @param player the player running the command, or null for the console */
    public CommandSourceStack(MinecraftServer server, ServerPlayer player) {
        this.server = server;
        this.player = player;
    }

    /** sendSuccess: prints {@code [cmd] <text>}. */
    public void m_288197_(Supplier<Component> message, boolean broadcastToOps) {
        feedback("[cmd] " + message.get().getString());
    }

    /** sendFailure: prints {@code [cmd-fail] <text>}. */
    public void m_81352_(Component message) {
        feedback("[cmd-fail] " + message.getString());
    }

    /** Prints the line; a player also keeps it with the other lines they were sent. */
    private void feedback(String line) {
        System.out.println(line);
        if (player != null) {
            player.received().add(line);
        }
    }

    /** getPlayerOrException. */
    public ServerPlayer m_81375_() throws CommandSyntaxException {
        if (player == null) {
            throw new CommandSyntaxException("A player is required to run this command here");
        }
        return player;
    }

    /** getServer. */
    public MinecraftServer m_81377_() {
        return server;
    }

    /** Where relative coordinates start: the player's position, or the origin for the console. */
    public Vec3 position() {
        return player != null ? player.m_20182_() : new Vec3(0.0D, 0.0D, 0.0D);
    }
}
