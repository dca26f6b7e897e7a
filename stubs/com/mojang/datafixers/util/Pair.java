// Stand-in for the host (com.mojang.datafixers.util.Pair), written for this project; not the real host code.
package com.mojang.datafixers.util;

public class Pair<F, S> {
    protected Pair() {
    }

    public F getFirst() {
        return null;
    }

    public S getSecond() {
        return null;
    }
}
