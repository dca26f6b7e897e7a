// Stand-in for the host (com.mojang.brigadier.arguments.IntegerArgumentType), written for this project; not the real host code.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;

public class IntegerArgumentType implements ArgumentType<Integer> {
    protected IntegerArgumentType() {
    }

    public static int getInteger(CommandContext<?> p0, String p1) {
        return 0;
    }

    public static IntegerArgumentType integer(int p0, int p1) {
        return null;
    }
}
