// Stand-in for the host (com.mojang.brigadier.builder.RequiredArgumentBuilder), written for this project; not the real host code.
package com.mojang.brigadier.builder;

public class RequiredArgumentBuilder<S, T> extends ArgumentBuilder<S,RequiredArgumentBuilder<S,T>> {
    protected RequiredArgumentBuilder() {
    }
}
