// Stand-in for the host (com.mojang.brigadier.builder.ArgumentBuilder), written for this project; not the real host code.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.Command;

public abstract class ArgumentBuilder<S, T extends ArgumentBuilder<S,T>> {
    protected ArgumentBuilder() {
    }

    public T executes(Command<S> p0) {
        return null;
    }

    public T then(ArgumentBuilder<S,?> p0) {
        return null;
    }
}
