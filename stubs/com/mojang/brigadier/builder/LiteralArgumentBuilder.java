// Stand-in for the host (com.mojang.brigadier.builder.LiteralArgumentBuilder), written for this project; not the real host code.
package com.mojang.brigadier.builder;

public class LiteralArgumentBuilder<S> extends ArgumentBuilder<S,LiteralArgumentBuilder<S>> {
    protected LiteralArgumentBuilder() {
    }
}
