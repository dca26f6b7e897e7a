// Stand-in for the host (net.minecraft.commands.arguments.coordinates.Vec3Argument), written for this project; not the real host code.
package net.minecraft.commands.arguments.coordinates;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.world.phys.Vec3;

/**
 * Three space-separated coordinates; each is a number, or {@code ~} / {@code ~n} relative to the
 * source's position. The parsed value is the resolved Vec3.
 */
public class Vec3Argument implements ArgumentType<Object> {
    protected Vec3Argument() {
    }

    /** vec3. */
    public static Vec3Argument m_120841_() {
        return new Vec3Argument();
    }

    /** getVec3. */
    public static Vec3 m_120844_(CommandContext<CommandSourceStack> context, String name) {
        return context.getArgument(name, Vec3.class);
    }

    /**
     * Resolves ~ against the source here and returns a Vec3; the host parses into Coordinates that
     * getVec3 resolves later, and also takes ^ local coordinates.
     */
    @Override
    public Object parse(StringReader reader, Object source) throws CommandSyntaxException {
        Vec3 origin = source instanceof CommandSourceStack stack ? stack.position() : new Vec3(0.0D, 0.0D, 0.0D);
        int start = reader.getCursor();
        try {
            double x = coordinate(reader, origin.f_82479_);
            expectSpace(reader);
            double y = coordinate(reader, origin.f_82480_);
            expectSpace(reader);
            double z = coordinate(reader, origin.f_82481_);
            return new Vec3(x, y, z);
        } catch (CommandSyntaxException exception) {
            reader.setCursor(start);
            throw exception;
        }
    }

    private static void expectSpace(StringReader reader) throws CommandSyntaxException {
        if (!reader.canRead() || reader.peek() != ' ') {
            throw new CommandSyntaxException("Incomplete (expected 3 coordinates)");
        }
        reader.skip();
    }

    private static double coordinate(StringReader reader, double base) throws CommandSyntaxException {
        String word = reader.readWord();
        if (word.isEmpty()) {
            throw new CommandSyntaxException("Incomplete (expected 3 coordinates)");
        }
        boolean relative = word.startsWith("~");
        String number = relative ? word.substring(1) : word;
        if (relative && number.isEmpty()) {
            return base;
        }
        if (!number.matches("-?(\\d+(\\.\\d*)?|\\.\\d+)")) {
            throw new CommandSyntaxException("Invalid coordinate '" + word + "'");
        }
        // Whole absolute x and z stay as given; the host's vec3() adds 0.5 to them.
        double value = Double.parseDouble(number);
        return relative ? base + value : value;
    }
}
