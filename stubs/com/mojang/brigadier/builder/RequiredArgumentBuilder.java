// Stand-in for the host (com.mojang.brigadier.builder.RequiredArgumentBuilder), written for this project; not the real host code.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.arguments.ArgumentType;

public class RequiredArgumentBuilder<S, T> extends ArgumentBuilder<S,RequiredArgumentBuilder<S,T>> {
    private final String name;
    private final ArgumentType<T> type;

    protected RequiredArgumentBuilder() {
        this("", null);
    }

    protected RequiredArgumentBuilder(String name, ArgumentType<T> type) {
        this.name = name;
        this.type = type;
    }

    public static <S, T> RequiredArgumentBuilder<S,T> argument(String name, ArgumentType<T> type) {
        return new RequiredArgumentBuilder<>(name, type);
    }

    public ArgumentType<T> getType() {
        return type;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    protected RequiredArgumentBuilder<S,T> getThis() {
        return this;
    }
}
