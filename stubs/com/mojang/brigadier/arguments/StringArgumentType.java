// Stand-in for the host (com.mojang.brigadier.arguments.StringArgumentType), written for this project; not the real host code.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class StringArgumentType implements ArgumentType<String> {
    private final boolean greedy;

    protected StringArgumentType() {
        this(false);
    }

    private StringArgumentType(boolean greedy) {
        this.greedy = greedy;
    }

    public static String getString(CommandContext<?> context, String name) {
        return context.getArgument(name, String.class);
    }

    /** The rest of the line, spaces included. */
    public static StringArgumentType greedyString() {
        return new StringArgumentType(true);
    }

    /** One word, up to the next space. */
    public static StringArgumentType word() {
        return new StringArgumentType(false);
    }

    @Override
    public String parse(StringReader reader, Object source) throws CommandSyntaxException {
        String value = greedy ? reader.readRemaining() : reader.readWord();
        if (value.isEmpty()) {
            throw new CommandSyntaxException(greedy ? "Expected text" : "Expected word");
        }
        return value;
    }
}
