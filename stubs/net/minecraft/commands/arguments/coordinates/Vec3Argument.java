// Stand-in for the host (net.minecraft.commands.arguments.coordinates.Vec3Argument), written for this project; not the real host code.
package net.minecraft.commands.arguments.coordinates;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.world.phys.Vec3;

public class Vec3Argument implements ArgumentType<Object> {
    protected Vec3Argument() {
    }

    public static Vec3Argument m_120841_() {
        return null;
    }

    public static Vec3 m_120844_(CommandContext<CommandSourceStack> p0, String p1) {
        return null;
    }
}
