// Stand-in for the host (net.minecraft.nbt.ListTag), written for this project; not the real host code.
package net.minecraft.nbt;

import java.util.ArrayList;
import java.util.List;
import java.util.AbstractList;

public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> items = new ArrayList<>();

    public ListTag() {
    }

    @Override
    public Tag get(int index) {
        return items.get(index);
    }

    @Override
    public void add(int index, Tag tag) {
        items.add(index, tag);
    }

    @Override
    public Tag set(int index, Tag tag) {
        return items.set(index, tag);
    }

    @Override
    public Tag remove(int index) {
        return items.remove(index);
    }

    public CompoundTag m_128728_(int index) {
        return index >= 0 && index < items.size() && items.get(index) instanceof CompoundTag compound ? compound : new CompoundTag();
    }

    @Override
    public int size() {
        return items.size();
    }

    @Override
    public byte m_7060_() {
        return TAG_LIST;
    }

    /** The id of the elements (taken from the first one), or TAG_END when empty. */
    byte elementType() {
        return items.isEmpty() ? TAG_END : items.get(0).m_7060_();
    }
}
