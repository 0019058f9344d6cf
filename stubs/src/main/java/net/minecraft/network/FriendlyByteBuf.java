// Stand-in for Minecraft 1.21.1 (packet buffer): written from the mod's calls.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import java.nio.charset.StandardCharsets;
import net.minecraft.nbt.ByteTag;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.LongTag;
import net.minecraft.nbt.NumericTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;

/**
 * Stand-in shape: wraps a netty ByteBuf (the game's class extends ByteBuf); the game's
 * EncoderException/DecoderException are IllegalArgumentException/IllegalStateException here.
 */
public class FriendlyByteBuf {
    private final ByteBuf source;

    public FriendlyByteBuf(ByteBuf source) {
        this.source = source;
    }

    public ByteBuf unwrap() {
        return source;
    }

    public int readableBytes() {
        return source.readableBytes();
    }

    public FriendlyByteBuf writeVarInt(int value) {
        while ((value & ~0x7F) != 0) {
            source.writeByte(value & 0x7F | 0x80);
            value >>>= 7;
        }
        source.writeByte(value);
        return this;
    }

    public int readVarInt() {
        int value = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 35) {
                throw new IllegalStateException("VarInt too big");
            }
            byte next = source.readByte();
            value |= (next & 0x7F) << shift;
            if ((next & 0x80) == 0) {
                return value;
            }
        }
    }

    public FriendlyByteBuf writeUtf(String text, int maxLength) {
        if (text.length() > maxLength) {
            throw new IllegalArgumentException("String too big (was " + text.length() + " characters, max " + maxLength + ")");
        }
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        if (bytes.length > maxLength * 3) {
            throw new IllegalArgumentException("String too big (was " + bytes.length + " bytes encoded, max " + maxLength * 3 + ")");
        }
        writeVarInt(bytes.length);
        source.writeBytes(bytes);
        return this;
    }

    public String readUtf(int maxLength) {
        int length = readVarInt();
        if (length > maxLength * 3) {
            throw new IllegalStateException("The received encoded string buffer length is longer than maximum allowed (" + length + " > " + maxLength * 3 + ")");
        }
        if (length < 0 || length > source.readableBytes()) {
            throw new IllegalStateException("The received encoded string buffer length is invalid: " + length);
        }
        String text = source.readCharSequence(length, StandardCharsets.UTF_8).toString();
        if (text.length() > maxLength) {
            throw new IllegalStateException("The received string length is longer than maximum allowed (" + text.length() + " > " + maxLength + ")");
        }
        return text;
    }

    public FriendlyByteBuf writeBoolean(boolean value) {
        source.writeBoolean(value);
        return this;
    }

    public boolean readBoolean() {
        return source.readBoolean();
    }

    /** Writes a tag (null allowed) as its type id and payload. */
    public FriendlyByteBuf writeNbt(Tag tag) {
        source.writeByte(tag == null ? Tag.TAG_END : tag.getId());
        if (tag != null) {
            writePayload(tag);
        }
        return this;
    }

    public CompoundTag readNbt() {
        byte type = source.readByte();
        // No size quota applies, and a non-compound root fails with ClassCastException; the game's
        // readNbt caps the bytes it reads and rejects a non-compound root with a DecoderException.
        return type == Tag.TAG_END ? null : (CompoundTag) readPayload(type);
    }

    /**
     * The length is a VarInt and the bytes standard UTF-8, whereas the game's NBT strings use an
     * unsigned-short length and modified UTF-8, so the bytes differ.
     */
    private void writeRawString(String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        writeVarInt(bytes.length);
        source.writeBytes(bytes);
    }

    private String readRawString() {
        return source.readCharSequence(readVarInt(), StandardCharsets.UTF_8).toString();
    }

    private void writePayload(Tag tag) {
        switch (tag) {
            case ByteTag number -> source.writeByte(number.getAsByte());
            case IntTag number -> source.writeInt(number.getAsInt());
            case LongTag number -> source.writeLong(number.getAsLong());
            case FloatTag number -> source.writeFloat(number.getAsFloat());
            case DoubleTag number -> source.writeDouble(number.getAsDouble());
            case StringTag text -> writeRawString(text.getAsString());
            case ListTag list -> {
                source.writeByte(list.getElementType());
                // A VarInt count here, where the game's NBT list writes a four-byte int, so list
                // payloads differ in size.
                writeVarInt(list.size());
                list.forEach(this::writePayload);
            }
            case CompoundTag compound -> {
                for (String key : compound.getAllKeys()) {
                    Tag value = compound.get(key);
                    source.writeByte(value.getId());
                    writeRawString(key);
                    writePayload(value);
                }
                source.writeByte(Tag.TAG_END);
            }
            default -> throw new IllegalArgumentException("Unsupported tag " + tag.getClass().getSimpleName());
        }
    }

    private Tag readPayload(byte type) {
        return switch (type) {
            case Tag.TAG_BYTE -> ByteTag.valueOf(source.readByte());
            case Tag.TAG_INT -> IntTag.valueOf(source.readInt());
            case Tag.TAG_LONG -> LongTag.valueOf(source.readLong());
            case Tag.TAG_FLOAT -> FloatTag.valueOf(source.readFloat());
            case Tag.TAG_DOUBLE -> DoubleTag.valueOf(source.readDouble());
            case Tag.TAG_STRING -> StringTag.valueOf(readRawString());
            case Tag.TAG_LIST -> {
                byte elementType = source.readByte();
                ListTag list = new ListTag();
                for (int count = readVarInt(); count > 0; count--) {
                    list.add(readPayload(elementType));
                }
                yield list;
            }
            case Tag.TAG_COMPOUND -> {
                CompoundTag compound = new CompoundTag();
                for (byte next = source.readByte(); next != Tag.TAG_END; next = source.readByte()) {
                    String key = readRawString();
                    compound.put(key, readPayload(next));
                }
                yield compound;
            }
            default -> throw new IllegalStateException("Unsupported tag type " + type);
        };
    }
}
