// Stand-in for the host (com.mojang.brigadier.builder.ArgumentBuilder), written for this project; not the real host code.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.Command;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * In this stand-in the builders are also the nodes of the command tree: then() adds a child,
 * merging it into an existing child of the same name (as registering the same literal twice does).
 */
public abstract class ArgumentBuilder<S, T extends ArgumentBuilder<S,T>> {
    private final List<ArgumentBuilder<S,?>> children = new ArrayList<>();
    private Command<S> command;

    protected ArgumentBuilder() {
    }

    protected abstract T getThis();

    /** Literal text or argument name; children with the same name and kind are merged. */
    public abstract String getName();

    public T executes(Command<S> command) {
        this.command = command;
        return getThis();
    }

    public T then(ArgumentBuilder<S,?> argument) {
        for (ArgumentBuilder<S,?> existing : children) {
            if (existing.getClass() == argument.getClass() && existing.getName().equals(argument.getName())) {
                if (argument.command != null) {
                    existing.command = argument.command;
                }
                for (ArgumentBuilder<S,?> grandchild : argument.children) {
                    existing.then(grandchild);
                }
                return getThis();
            }
        }
        children.add(argument);
        return getThis();
    }

    public Command<S> getCommand() {
        return command;
    }

    public List<ArgumentBuilder<S,?>> getArguments() {
        return Collections.unmodifiableList(children);
    }
}
