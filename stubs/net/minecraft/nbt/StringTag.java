// Stand-in for the host (net.minecraft.nbt.StringTag), written for this project; not the real host code.
package net.minecraft.nbt;

public class StringTag implements Tag {
    protected StringTag() {
    }

    public static StringTag m_129297_(String p0) {
        return null;
    }
}
