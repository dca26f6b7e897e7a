// Stand-in for the host (com.mojang.brigadier.CommandDispatcher), written for this project; not the real host code.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;

public class CommandDispatcher<S> {
    protected CommandDispatcher() {
    }

    public Object register(LiteralArgumentBuilder<S> p0) {
        return null;
    }
}
