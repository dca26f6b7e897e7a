// Stand-in for the host (com.mojang.brigadier.context.CommandContext), written for this project; not the real host code.
package com.mojang.brigadier.context;

public class CommandContext<S> {
    protected CommandContext() {
    }

    public S getSource() {
        return null;
    }
}
