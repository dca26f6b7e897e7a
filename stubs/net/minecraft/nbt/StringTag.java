// Stand-in for the host (net.minecraft.nbt.StringTag), written for this project; not the real host code.
package net.minecraft.nbt;

import java.util.Objects;

public class StringTag implements Tag {
    private final String value;

    protected StringTag() {
        this("");
    }

    private StringTag(String value) {
        this.value = Objects.requireNonNull(value, "value");
    }

    /** valueOf(text) */
    public static StringTag m_129297_(String value) {
        return new StringTag(value);
    }

    @Override
    public byte m_7060_() {
        return TAG_STRING;
    }

    @Override
    public String m_7916_() {
        return value;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof StringTag that && value.equals(that.value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public String toString() {
        // This always uses double quotes, while the game uses single quotes when the first quote
        // in the text is a double one.
        return '"' + value.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }
}
