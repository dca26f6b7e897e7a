// Stand-in for the host (com.mojang.brigadier.CommandDispatcher), written for this project; not the real host code.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.HashMap;
import java.util.Map;

public class CommandDispatcher<S> {
    private final LiteralArgumentBuilder<S> root = LiteralArgumentBuilder.literal("");

    public CommandDispatcher() {
    }

    /** Adds the literal's tree under the root, merging with a command of the same name. */
    public Object register(LiteralArgumentBuilder<S> command) {
        root.then(command);
        for (ArgumentBuilder<S,?> child : root.getArguments()) {
            if (child instanceof LiteralArgumentBuilder && child.getName().equals(command.getLiteral())) {
                return child;
            }
        }
        return command;
    }

    /**
     * Parses a command line (without the leading '/') against the registered tree and runs the
     * command of the node where the whole line is used up. Literals are tried before arguments.
     *
     * @throws CommandSyntaxException "Unknown or incomplete command" when no path fits, or the
     *         message of the argument that failed furthest into the line
     */
    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String,Object> arguments = new HashMap<>();
        Failure failure = new Failure();
        Command<S> command = parseChildren(root, new StringReader(input), source, arguments, failure);
        if (command == null) {
            throw failure.error != null ? failure.error : new CommandSyntaxException("Unknown or incomplete command");
        }
        return command.run(new CommandContext<>(source, arguments));
    }

    private Command<S> parseChildren(ArgumentBuilder<S,?> node, StringReader reader, S source,
                                     Map<String,Object> arguments, Failure failure) {
        for (int pass = 0; pass < 2; pass++) {
            for (ArgumentBuilder<S,?> child : node.getArguments()) {
                boolean literal = child instanceof LiteralArgumentBuilder;
                if (literal != (pass == 0)) {
                    continue;
                }
                StringReader copy = new StringReader(reader);
                if (literal) {
                    if (!copy.readWord().equals(((LiteralArgumentBuilder<S>) child).getLiteral())) {
                        continue;
                    }
                } else {
                    Object value;
                    try {
                        value = ((RequiredArgumentBuilder<S,?>) child).getType().parse(copy, source);
                    } catch (CommandSyntaxException exception) {
                        failure.remember(exception, reader.getCursor());
                        continue;
                    }
                    if (copy.canRead() && copy.peek() != ' ') {
                        continue;
                    }
                    arguments.put(child.getName(), value);
                }
                Command<S> found = null;
                if (!copy.canRead()) {
                    found = child.getCommand();
                } else {
                    copy.skip();
                    found = parseChildren(child, copy, source, arguments, failure);
                }
                if (found != null) {
                    return found;
                }
                if (!literal) {
                    arguments.remove(child.getName());
                }
            }
        }
        return null;
    }

    /** Keeps the argument error found furthest into the line. */
    private static final class Failure {
        private CommandSyntaxException error;
        private int position = -1;

        private void remember(CommandSyntaxException exception, int at) {
            if (at > position) {
                error = exception;
                position = at;
            }
        }
    }
}
