// Stand-in for the host (net.minecraft.commands.CommandSourceStack), written for this project; not the real host code.
package net.minecraft.commands;

import java.util.function.Supplier;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class CommandSourceStack {
    protected CommandSourceStack() {
    }

    public void m_288197_(Supplier<Component> p0, boolean p1) {
    }

    public void m_81352_(Component p0) {
    }

    public ServerPlayer m_81375_() {
        return null;
    }

    public MinecraftServer m_81377_() {
        return null;
    }
}
