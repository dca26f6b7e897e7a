// Stand-in for the host (net.minecraft.network.FriendlyByteBuf), written for this project; not the real host code.
package net.minecraft.network;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;

/**
 * A growable big-endian byte buffer with separate reader and writer positions. Reading past the
 * written bytes throws IndexOutOfBoundsException; strings and arrays over their limit throw
 * IllegalArgumentException (on write) or IllegalStateException (on read).
 */
public class FriendlyByteBuf {
    private byte[] bytes;
    private int readerIndex;
    private int writerIndex;

    public FriendlyByteBuf() {
        this.bytes = new byte[64];
    }

    /** Stand-in helper: a buffer whose readable bytes are a copy of data. */
    public FriendlyByteBuf(byte[] data) {
        this.bytes = data.clone();
        this.writerIndex = data.length;
    }

    /** Stand-in helper: bytes written and not yet read. */
    public int readableBytes() {
        return writerIndex - readerIndex;
    }

    /** Stand-in helper: a copy of the unread bytes. */
    public byte[] toByteArray() {
        return Arrays.copyOfRange(bytes, readerIndex, writerIndex);
    }

    /** readEnum: the ordinal as a varint. */
    public <T extends Enum<T>> T m_130066_(Class<T> type) {
        int ordinal = m_130242_();
        T[] constants = type.getEnumConstants();
        if (ordinal < 0 || ordinal >= constants.length) {
            throw new IllegalStateException("No " + type.getSimpleName() + " with ordinal " + ordinal);
        }
        return constants[ordinal];
    }

    /** writeEnum */
    public FriendlyByteBuf m_130068_(Enum<?> value) {
        return m_130130_(value.ordinal());
    }

    /** writeUtf(text, maxLength): varint byte count and UTF-8 bytes. */
    public FriendlyByteBuf m_130072_(String text, int maxLength) {
        if (text.length() > maxLength) {
            throw new IllegalArgumentException("String too big (was " + text.length() + " characters, max " + maxLength + ")");
        }
        byte[] encoded = text.getBytes(StandardCharsets.UTF_8);
        if (encoded.length > (long) maxLength * 3) {
            throw new IllegalArgumentException("String too big (was " + encoded.length + " bytes encoded, max " + (long) maxLength * 3 + ")");
        }
        m_130130_(encoded.length);
        put(encoded);
        return this;
    }

    /** writeUUID: two longs. */
    public FriendlyByteBuf m_130077_(UUID value) {
        writeLong(value.getMostSignificantBits());
        return writeLong(value.getLeastSignificantBits());
    }

    /** writeByteArray: varint length and the bytes. */
    public FriendlyByteBuf m_130087_(byte[] data) {
        m_130130_(data.length);
        put(data);
        return this;
    }

    /** readByteArray(maxLength) */
    public byte[] m_130101_(int maxLength) {
        int length = m_130242_();
        if (length < 0 || length > maxLength) {
            throw new IllegalStateException("ByteArray with size " + length + " is bigger than allowed " + maxLength);
        }
        return take(length);
    }

    /** writeVarInt: 7 bits a byte, low bits first, high bit set while more follow. */
    public FriendlyByteBuf m_130130_(int value) {
        while ((value & ~0x7F) != 0) {
            put((byte) (value & 0x7F | 0x80));
            value >>>= 7;
        }
        put((byte) value);
        return this;
    }

    /** readUtf(maxLength) */
    public String m_130136_(int maxLength) {
        int length = m_130242_();
        if (length < 0 || length > (long) maxLength * 3) {
            throw new IllegalStateException("The received encoded string buffer length is not between 0 and " + (long) maxLength * 3 + " (was " + length + ")");
        }
        String text = new String(take(length), StandardCharsets.UTF_8);
        if (text.length() > maxLength) {
            throw new IllegalStateException("The received string length is longer than maximum allowed (" + text.length() + " > " + maxLength + ")");
        }
        return text;
    }

    /** readVarInt */
    public int m_130242_() {
        int value = 0;
        for (int shift = 0; shift < 35; shift += 7) {
            byte next = take(1)[0];
            value |= (next & 0x7F) << shift;
            if ((next & 0x80) == 0) {
                return value;
            }
        }
        throw new IllegalStateException("VarInt too big");
    }

    /** readUUID */
    public UUID m_130259_() {
        return new UUID(readLong(), readLong());
    }

    public boolean readBoolean() {
        return take(1)[0] != 0;
    }

    public float readFloat() {
        return Float.intBitsToFloat((int) readBig(4));
    }

    public long readLong() {
        return readBig(8);
    }

    public FriendlyByteBuf writeBoolean(boolean value) {
        put((byte) (value ? 1 : 0));
        return this;
    }

    public FriendlyByteBuf writeFloat(float value) {
        writeBig(Float.floatToIntBits(value), 4);
        return this;
    }

    public FriendlyByteBuf writeLong(long value) {
        writeBig(value, 8);
        return this;
    }

    private void writeBig(long value, int count) {
        for (int shift = (count - 1) * 8; shift >= 0; shift -= 8) {
            put((byte) (value >>> shift));
        }
    }

    private long readBig(int count) {
        long value = 0;
        for (byte part : take(count)) {
            value = value << 8 | part & 0xFF;
        }
        return value;
    }

    private void put(byte value) {
        ensure(1);
        bytes[writerIndex++] = value;
    }

    private void put(byte[] data) {
        ensure(data.length);
        System.arraycopy(data, 0, bytes, writerIndex, data.length);
        writerIndex += data.length;
    }

    private void ensure(int extra) {
        if (writerIndex + extra > bytes.length) {
            bytes = Arrays.copyOf(bytes, Math.max(bytes.length * 2, writerIndex + extra));
        }
    }

    private byte[] take(int count) {
        if (count > readableBytes()) {
            throw new IndexOutOfBoundsException("Need " + count + " bytes but only " + readableBytes() + " are readable");
        }
        byte[] out = Arrays.copyOfRange(bytes, readerIndex, readerIndex + count);
        readerIndex += count;
        return out;
    }
}
