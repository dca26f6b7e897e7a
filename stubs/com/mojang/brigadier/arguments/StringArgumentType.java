// Stand-in for the host (com.mojang.brigadier.arguments.StringArgumentType), written for this project; not the real host code.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;

public class StringArgumentType implements ArgumentType<String> {
    protected StringArgumentType() {
    }

    public static String getString(CommandContext<?> p0, String p1) {
        return null;
    }

    public static StringArgumentType greedyString() {
        return null;
    }

    public static StringArgumentType word() {
        return null;
    }
}
