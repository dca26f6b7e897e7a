// Stand-in for the host (com.mojang.brigadier.arguments.ArgumentType), written for this project; not the real host code.
package com.mojang.brigadier.arguments;

public interface ArgumentType<T> {
}
