// Stand-in for the host (net.minecraft.core.NonNullList), written for this project; not the real host code.
package net.minecraft.core;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NonNullList<E> extends AbstractList<E> {
    private final List<E> items;
    private final E fill;

    protected NonNullList(int size, E fill) {
        this.items = new ArrayList<>(Collections.nCopies(size, fill));
        this.fill = fill;
    }

    public static <E> NonNullList<E> withSize(int size, E fill) {
        return new NonNullList<>(size, fill);
    }

    @Override
    public E get(int index) {
        return items.get(index);
    }

    @Override
    public E set(int index, E value) {
        // Null is stored as the fill here, while the game's list throws on a null value.
        return items.set(index, value == null ? fill : value);
    }

    @Override
    public int size() {
        return items.size();
    }
}
