// Stand-in for the host (net.minecraft.core.NonNullList), written for this project; not the real host code.
package net.minecraft.core;

import java.util.AbstractList;

public class NonNullList<E> extends AbstractList<E> {
    protected NonNullList() {
    }

    public E get(int p0) {
        return null;
    }

    public int size() {
        return 0;
    }
}
