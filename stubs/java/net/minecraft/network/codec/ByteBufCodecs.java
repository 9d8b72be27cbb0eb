// Stand-in for Minecraft's ByteBufCodecs (host class, not the real game): the basic stream codecs, writing real bytes to a Netty ByteBuf.
package net.minecraft.network.codec;

import io.netty.buffer.ByteBuf;
import io.netty.handler.codec.DecoderException;
import io.netty.handler.codec.EncoderException;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.IntFunction;

import net.minecraft.nbt.ByteTag;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.IntArrayTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.LongTag;
import net.minecraft.nbt.ShortTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;

public interface ByteBufCodecs {
    int MAX_INITIAL_COLLECTION_SIZE = 65536;

    StreamCodec<ByteBuf, Boolean> BOOL = StreamCodec.of(ByteBuf::writeBoolean, ByteBuf::readBoolean);
    StreamCodec<ByteBuf, Integer> INT = StreamCodec.of(ByteBuf::writeInt, ByteBuf::readInt);
    StreamCodec<ByteBuf, Float> FLOAT = StreamCodec.of(ByteBuf::writeFloat, ByteBuf::readFloat);
    StreamCodec<ByteBuf, Double> DOUBLE = StreamCodec.of(ByteBuf::writeDouble, ByteBuf::readDouble);

    /** 7 bits per byte, low bits first, high bit set while more bytes follow (at most 5 bytes). */
    StreamCodec<ByteBuf, Integer> VAR_INT = StreamCodec.of((buf, value) -> {
        int v = value;
        while ((v & ~0x7F) != 0) {
            buf.writeByte(v & 0x7F | 0x80);
            v >>>= 7;
        }
        buf.writeByte(v);
    }, buf -> {
        int result = 0;
        int shift = 0;
        byte b;
        do {
            b = buf.readByte();
            result |= (b & 0x7F) << shift;
            shift += 7;
            if (shift > 35) throw new DecoderException("VarInt too big");
        } while ((b & 0x80) != 0);
        return result;
    });

    StreamCodec<ByteBuf, String> STRING_UTF8 = stringUtf8(32767);

    /** A VarInt byte length and the UTF-8 bytes; longer strings than maxLength are refused both ways. */
    static StreamCodec<ByteBuf, String> stringUtf8(int maxLength) {
        return StreamCodec.of((buf, value) -> {
            if (value.length() > maxLength)
                throw new EncoderException("String too big (was " + value.length() + " characters, max " + maxLength + ")");
            byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
            if (bytes.length > maxLength * 3)
                throw new EncoderException("String too big (was " + bytes.length + " bytes encoded, max " + maxLength * 3 + ")");
            VAR_INT.encode(buf, bytes.length);
            buf.writeBytes(bytes);
        }, buf -> {
            int length = VAR_INT.decode(buf);
            if (length > maxLength * 3)
                throw new DecoderException("The received encoded string buffer length is longer than maximum allowed (" + length + " > " + maxLength * 3 + ")");
            if (length < 0) throw new DecoderException("The received encoded string buffer length is less than zero! Weird string!");
            if (length > buf.readableBytes()) throw new DecoderException("Not enough bytes in buffer, expected " + length);
            byte[] bytes = new byte[length];
            buf.readBytes(bytes);
            String value = new String(bytes, StandardCharsets.UTF_8);
            if (value.length() > maxLength)
                throw new DecoderException("The received string length is longer than maximum allowed (" + value.length() + " > " + maxLength + ")");
            return value;
        });
    }

    /**
     * Only the nesting depth is limited in this stub; Minecraft's TAG codec also counts the bytes
     * read against a 2 MiB quota and refuses larger tags.
     */
    StreamCodec<ByteBuf, Tag> TAG = StreamCodec.of(ByteBufCodecs::writeTagWithType, buf -> {
        Tag tag = readTagWithType(buf, 0);
        if (tag == null) throw new DecoderException("Expected a tag, got the end tag");
        return tag;
    });

    StreamCodec<ByteBuf, CompoundTag> COMPOUND_TAG = TAG.map(tag -> {
        if (tag instanceof CompoundTag compound) return compound;
        throw new DecoderException("Not a compound tag: " + tag);
    }, compound -> compound);

    static <B extends ByteBuf, V, C extends Collection<V>> StreamCodec<B, C> collection(IntFunction<C> factory,
            StreamCodec<? super B, V> codec) {
        return collection(factory, codec, Integer.MAX_VALUE);
    }

    /** A VarInt count and then each element; counts over maxSize are refused both ways. */
    static <B extends ByteBuf, V, C extends Collection<V>> StreamCodec<B, C> collection(IntFunction<C> factory,
            StreamCodec<? super B, V> codec, int maxSize) {
        return StreamCodec.of((buf, values) -> {
            if (values.size() > maxSize)
                throw new EncoderException(values.size() + " elements exceeded max size of: " + maxSize);
            VAR_INT.encode(buf, values.size());
            for (V value : values) codec.encode(buf, value);
        }, buf -> {
            int size = VAR_INT.decode(buf);
            if (size < 0 || size > maxSize)
                throw new DecoderException(size + " elements exceeded max size of: " + maxSize);
            C values = factory.apply(Math.min(size, MAX_INITIAL_COLLECTION_SIZE));
            for (int i = 0; i < size; i++) values.add(codec.decode(buf));
            return values;
        });
    }

    static <B extends ByteBuf, V> StreamCodec.CodecOperation<B, V, List<V>> list() {
        return codec -> collection(ArrayList::new, codec);
    }

    static <B extends ByteBuf, V> StreamCodec.CodecOperation<B, V, List<V>> list(int maxSize) {
        return codec -> collection(ArrayList::new, codec, maxSize);
    }

    // ---- binary NBT (type byte, then payload; compounds are named entries ended by an end byte) ----

    private static void writeTagWithType(ByteBuf buf, Tag tag) {
        buf.writeByte(tag.getId());
        writeTagPayload(buf, tag);
    }

    private static void writeRawUtf(ByteBuf buf, String text) {
        // Plain UTF-8 here, whereas Minecraft's NBT strings use Java's modified UTF-8 as written
        // by DataOutput.writeUTF, so NUL and characters outside the Basic Multilingual Plane take
        // other bytes; writeUTF also refuses more than 65535 encoded bytes, while this stub writes
        // the length through writeShort with no such check.
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        buf.writeShort(bytes.length);
        buf.writeBytes(bytes);
    }

    private static String readRawUtf(ByteBuf buf) {
        byte[] bytes = new byte[buf.readUnsignedShort()];
        buf.readBytes(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    private static void writeTagPayload(ByteBuf buf, Tag tag) {
        switch (tag) {
            case ByteTag t -> buf.writeByte(t.getAsByte());
            case ShortTag t -> buf.writeShort(t.getAsShort());
            case IntTag t -> buf.writeInt(t.getAsInt());
            case LongTag t -> buf.writeLong(t.getAsLong());
            case FloatTag t -> buf.writeFloat(t.getAsFloat());
            case DoubleTag t -> buf.writeDouble(t.getAsDouble());
            case StringTag t -> writeRawUtf(buf, t.getAsString());
            case IntArrayTag t -> {
                buf.writeInt(t.size());
                for (int v : t.getAsArray()) buf.writeInt(v);
            }
            case ListTag t -> {
                buf.writeByte(t.getElementType());
                buf.writeInt(t.size());
                for (Tag element : t) writeTagPayload(buf, element);
            }
            case CompoundTag t -> {
                for (String key : t.getAllKeys()) {
                    Tag value = t.get(key);
                    buf.writeByte(value.getId());
                    writeRawUtf(buf, key);
                    writeTagPayload(buf, value);
                }
                buf.writeByte(Tag.TAG_END);
            }
            // Byte arrays, long arrays and any other tag type end here with an EncoderException,
            // while Minecraft's NBT writes every tag type.
            default -> throw new EncoderException("Unknown tag " + tag);
        }
    }

    private static Tag readTagWithType(ByteBuf buf, int depth) {
        byte type = buf.readByte();
        return type == Tag.TAG_END ? null : readTagPayload(buf, type, depth);
    }

    private static Tag readTagPayload(ByteBuf buf, byte type, int depth) {
        if (depth > 512) throw new DecoderException("Tried to read NBT tag with too high complexity");
        switch (type) {
            case Tag.TAG_BYTE: return ByteTag.valueOf(buf.readByte());
            case Tag.TAG_SHORT: return ShortTag.valueOf(buf.readShort());
            case Tag.TAG_INT: return IntTag.valueOf(buf.readInt());
            case Tag.TAG_LONG: return LongTag.valueOf(buf.readLong());
            case Tag.TAG_FLOAT: return FloatTag.valueOf(buf.readFloat());
            case Tag.TAG_DOUBLE: return DoubleTag.valueOf(buf.readDouble());
            case Tag.TAG_STRING: return StringTag.valueOf(readRawUtf(buf));
            case Tag.TAG_INT_ARRAY: {
                int[] ints = new int[buf.readInt()];
                for (int i = 0; i < ints.length; i++) ints[i] = buf.readInt();
                return new IntArrayTag(ints);
            }
            case Tag.TAG_LIST: {
                byte elementType = buf.readByte();
                int size = buf.readInt();
                ListTag list = new ListTag();
                for (int i = 0; i < size; i++) list.add(readTagPayload(buf, elementType, depth + 1));
                return list;
            }
            case Tag.TAG_COMPOUND: {
                CompoundTag compound = new CompoundTag();
                byte entryType;
                while ((entryType = buf.readByte()) != Tag.TAG_END) {
                    String key = readRawUtf(buf);
                    compound.put(key, readTagPayload(buf, entryType, depth + 1));
                }
                return compound;
            }
            // For the same reason, the byte-array and long-array type ids are refused when
            // reading, unlike in Minecraft.
            default: throw new DecoderException("Unknown tag type " + type);
        }
    }
}
