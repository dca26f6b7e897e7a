// Stand-in for the host (net.minecraft.nbt numeric and int-array tags), written for this project; not the real host code.
package net.minecraft.nbt;

import java.util.Arrays;
import java.util.Objects;

/** A number (byte, int, long, float or double) or an int array, with its tag id. */
final class ValueTag implements Tag {
    private final byte id;
    private final Object value;

    ValueTag(int id, Object value) {
        this.id = (byte) id;
        this.value = Objects.requireNonNull(value);
    }

    @Override
    public byte m_7060_() {
        return id;
    }

    boolean isNumber() {
        return value instanceof Number;
    }

    Number number() {
        return (Number) value;
    }

    int[] ints() {
        return (int[]) value;
    }

    @Override
    public String m_7916_() {
        return value instanceof int[] array ? Arrays.toString(array) : value.toString();
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ValueTag that && id == that.id && Objects.deepEquals(value, that.value);
    }

    @Override
    public int hashCode() {
        return 31 * id + (value instanceof int[] array ? Arrays.hashCode(array) : value.hashCode());
    }

    @Override
    public String toString() {
        return switch (id) {
            case TAG_BYTE -> value + "b";
            case TAG_LONG -> value + "L";
            case TAG_FLOAT -> value + "f";
            case TAG_DOUBLE -> value + "d";
            case TAG_INT_ARRAY -> "[I;" + Arrays.toString(ints()).replace("[", "").replace("]", "") + "]";
            default -> value.toString();
        };
    }
}
