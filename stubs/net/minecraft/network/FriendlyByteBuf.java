// Stand-in for the host (net.minecraft.network.FriendlyByteBuf), written for this project; not the real host code.
package net.minecraft.network;

import java.util.UUID;

public class FriendlyByteBuf {
    protected FriendlyByteBuf() {
    }

    public <T extends Enum<T>> T m_130066_(Class<T> p0) {
        return null;
    }

    public FriendlyByteBuf m_130068_(Enum<?> p0) {
        return null;
    }

    public FriendlyByteBuf m_130072_(String p0, int p1) {
        return null;
    }

    public FriendlyByteBuf m_130077_(UUID p0) {
        return null;
    }

    public FriendlyByteBuf m_130087_(byte[] p0) {
        return null;
    }

    public byte[] m_130101_(int p0) {
        return null;
    }

    public FriendlyByteBuf m_130130_(int p0) {
        return null;
    }

    public String m_130136_(int p0) {
        return null;
    }

    public int m_130242_() {
        return 0;
    }

    public UUID m_130259_() {
        return null;
    }

    public boolean readBoolean() {
        return false;
    }

    public float readFloat() {
        return 0.0F;
    }

    public long readLong() {
        return 0;
    }

    public FriendlyByteBuf writeBoolean(boolean p0) {
        return null;
    }

    public FriendlyByteBuf writeFloat(float p0) {
        return null;
    }

    public FriendlyByteBuf writeLong(long p0) {
        return null;
    }
}
