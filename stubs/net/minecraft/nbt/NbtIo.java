// Stand-in for the host (net.minecraft.nbt.NbtIo), written for this project; not the real host code.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in helper: a binary form of CompoundTag for saves and packets (readable only by this
 * stand-in). A compound is a run of (id byte, name, payload) ended by a 0 byte; strings are an
 * int length and UTF-8 bytes; a list is its element id, an int size and the payloads.
 */
public final class NbtIo {
    private static final int MAX_DEPTH = 512;

    private NbtIo() {
    }

    public static void write(CompoundTag tag, DataOutput output) throws IOException {
        // The game writes the root's tag id and an empty name before the payload, and its read
        // expects them. This stub writes and reads only the bare compound payload.
        writePayload(tag, output);
    }

    public static CompoundTag read(DataInput input) throws IOException {
        return (CompoundTag) readPayload(Tag.TAG_COMPOUND, input, 0);
    }

    private static void writePayload(Tag tag, DataOutput output) throws IOException {
        if (tag instanceof CompoundTag compound) {
            for (String key : compound.m_128431_()) {
                Tag child = compound.get(key);
                output.writeByte(child.m_7060_());
                writeString(key, output);
                writePayload(child, output);
            }
            output.writeByte(Tag.TAG_END);
        } else if (tag instanceof ListTag list) {
            output.writeByte(list.elementType());
            output.writeInt(list.size());
            for (Tag element : list) {
                writePayload(element, output);
            }
        } else if (tag instanceof StringTag text) {
            writeString(text.m_7916_(), output);
        } else if (tag instanceof ValueTag value) {
            switch (value.m_7060_()) {
                case Tag.TAG_BYTE -> output.writeByte(value.number().byteValue());
                case Tag.TAG_INT -> output.writeInt(value.number().intValue());
                case Tag.TAG_LONG -> output.writeLong(value.number().longValue());
                case Tag.TAG_FLOAT -> output.writeFloat(value.number().floatValue());
                case Tag.TAG_DOUBLE -> output.writeDouble(value.number().doubleValue());
                default -> {
                    int[] ints = value.ints();
                    output.writeInt(ints.length);
                    for (int part : ints) {
                        output.writeInt(part);
                    }
                }
            }
        } else {
            throw new IOException("Cannot write tag " + tag.getClass().getName());
        }
    }

    private static Tag readPayload(int id, DataInput input, int depth) throws IOException {
        if (depth > MAX_DEPTH) {
            throw new IOException("Tag nested too deeply");
        }
        switch (id) {
            case Tag.TAG_BYTE:
                return new ValueTag(id, input.readByte());
            case Tag.TAG_INT:
                return new ValueTag(id, input.readInt());
            case Tag.TAG_LONG:
                return new ValueTag(id, input.readLong());
            case Tag.TAG_FLOAT:
                return new ValueTag(id, input.readFloat());
            case Tag.TAG_DOUBLE:
                return new ValueTag(id, input.readDouble());
            case Tag.TAG_INT_ARRAY: {
                int[] ints = new int[checkedSize(input.readInt())];
                for (int index = 0; index < ints.length; index++) {
                    ints[index] = input.readInt();
                }
                return new ValueTag(id, ints);
            }
            case Tag.TAG_STRING:
                return StringTag.m_129297_(readString(input));
            case Tag.TAG_LIST: {
                int elementId = input.readByte();
                int size = checkedSize(input.readInt());
                ListTag list = new ListTag();
                for (int index = 0; index < size; index++) {
                    list.add(readPayload(elementId, input, depth + 1));
                }
                return list;
            }
            case Tag.TAG_COMPOUND: {
                CompoundTag compound = new CompoundTag();
                for (int childId = input.readByte(); childId != Tag.TAG_END; childId = input.readByte()) {
                    String key = readString(input);
                    compound.m_128365_(key, readPayload(childId, input, depth + 1));
                }
                return compound;
            }
            // Short, byte-array and long-array ids land here, so this stub cannot read them,
            // unlike the game.
            default:
                throw new IOException("Unknown tag id " + id);
        }
    }

    /**
     * Strings here are an int length and standard UTF-8, while the game uses DataOutput.writeUTF,
     * a two-byte length and modified UTF-8.
     */
    private static void writeString(String text, DataOutput output) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        output.writeInt(bytes.length);
        output.write(bytes);
    }

    private static String readString(DataInput input) throws IOException {
        byte[] bytes = new byte[checkedSize(input.readInt())];
        input.readFully(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    private static int checkedSize(int size) throws IOException {
        if (size < 0 || size > 64 * 1024 * 1024) {
            throw new IOException("Bad size " + size);
        }
        return size;
    }
}
