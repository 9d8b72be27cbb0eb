// Stand-in for Minecraft's NbtOps (host class, not the real game): DynamicOps over NBT tags, so codecs read and write tags.
package net.minecraft.nbt;

import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class NbtOps implements DynamicOps<Tag> {
    public static final NbtOps INSTANCE = new NbtOps();

    private NbtOps() {
    }

    @Override
    public Tag createString(String value) {
        return StringTag.valueOf(value);
    }

    @Override
    public Tag createInt(int value) {
        return IntTag.valueOf(value);
    }

    @Override
    public Tag createLong(long value) {
        return LongTag.valueOf(value);
    }

    @Override
    public Tag createFloat(float value) {
        return FloatTag.valueOf(value);
    }

    @Override
    public Tag createDouble(double value) {
        return DoubleTag.valueOf(value);
    }

    @Override
    public Tag createBoolean(boolean value) {
        return ByteTag.valueOf(value);
    }

    /** Lists of ints become int arrays, as the game stores them; other lists become list tags. */
    @Override
    public Tag createList(List<Tag> values) {
        // Only all-int lists become arrays here; the game also turns all-byte lists into byte
        // arrays and all-long lists into long arrays.
        if (!values.isEmpty() && values.stream().allMatch(tag -> tag instanceof IntTag)) {
            return new IntArrayTag(values.stream().mapToInt(tag -> ((IntTag) tag).getAsInt()).toArray());
        }
        ListTag list = new ListTag();
        for (Tag value : values) {
            // A list of mixed tag types throws here, while the game's NbtOps wraps the elements in
            // compounds so the list keeps one element type.
            if (!list.addTag(list.size(), value))
                throw new IllegalArgumentException("Mixed tag types in list: " + values);
        }
        return list;
    }

    @Override
    public Tag createMap(Map<String, Tag> values) {
        CompoundTag tag = new CompoundTag();
        values.forEach(tag::put);
        return tag;
    }

    @Override
    public DataResult<String> getStringValue(Tag input) {
        return input instanceof StringTag string ? DataResult.success(string.getAsString())
                : DataResult.error(() -> "Not a string: " + input);
    }

    @Override
    public DataResult<Number> getNumberValue(Tag input) {
        return input instanceof NumericTag numeric ? DataResult.success(numeric.getAsNumber())
                : DataResult.error(() -> "Not a number: " + input);
    }

    @Override
    public DataResult<List<Tag>> getList(Tag input) {
        if (input instanceof ListTag list) return DataResult.success(List.copyOf(list));
        if (input instanceof IntArrayTag array)
            return DataResult.success(java.util.Arrays.stream(array.getAsArray()).mapToObj(i -> (Tag) IntTag.valueOf(i)).toList());
        return DataResult.error(() -> "Not a list: " + input);
    }

    @Override
    public DataResult<Map<String, Tag>> getMap(Tag input) {
        if (!(input instanceof CompoundTag compound)) return DataResult.error(() -> "Not a map: " + input);
        Map<String, Tag> map = new LinkedHashMap<>();
        for (String key : compound.getAllKeys()) map.put(key, compound.get(key));
        return DataResult.success(map);
    }

    /** The tag rebuilt with another DynamicOps. */
    @SuppressWarnings("unchecked")
    public static <T> T convertTo(DynamicOps<T> ops, Tag tag) {
        if (ops == INSTANCE) return (T) tag;
        if (tag instanceof CompoundTag compound) {
            Map<String, T> map = new LinkedHashMap<>();
            for (String key : compound.getAllKeys()) map.put(key, convertTo(ops, compound.get(key)));
            return ops.createMap(map);
        }
        if (tag instanceof StringTag) return ops.createString(tag.getAsString());
        if (tag instanceof IntTag || tag instanceof ShortTag) return ops.createInt(((NumericTag) tag).getAsInt());
        // Byte and short tags leave as ints here, so the target loses their type; the game calls
        // createByte and createShort for them.
        if (tag instanceof ByteTag b) return ops.createInt(b.getAsByte());
        if (tag instanceof LongTag l) return ops.createLong(l.getAsLong());
        if (tag instanceof FloatTag f) return ops.createFloat(f.getAsFloat());
        if (tag instanceof DoubleTag d) return ops.createDouble(d.getAsDouble());
        DataResult<List<Tag>> items = INSTANCE.getList(tag);
        return ops.createList(items.getOrThrow().stream().map(item -> convertTo(ops, item)).toList());
    }

    /** A tag rebuilt from another DynamicOps' value. */
    public static <T> DataResult<Tag> convertFrom(DynamicOps<T> ops, T input) {
        // The game converts by calling the source ops' own convertTo; here a map is tried first,
        // then a list, a string and a number, and a number's boxed class picks the tag, with any
        // other class becoming a double.
        if (ops == INSTANCE) return DataResult.success((Tag) input);
        DataResult<Map<String, T>> map = ops.getMap(input);
        if (map.isSuccess()) {
            CompoundTag compound = new CompoundTag();
            for (Map.Entry<String, T> entry : map.getOrThrow().entrySet()) {
                DataResult<Tag> value = convertFrom(ops, entry.getValue());
                if (value.isError()) return value;
                compound.put(entry.getKey(), value.getOrThrow());
            }
            return DataResult.success(compound);
        }
        DataResult<List<T>> list = ops.getList(input);
        if (list.isSuccess()) {
            List<Tag> tags = new java.util.ArrayList<>();
            for (T item : list.getOrThrow()) {
                DataResult<Tag> value = convertFrom(ops, item);
                if (value.isError()) return value;
                tags.add(value.getOrThrow());
            }
            return DataResult.success(INSTANCE.createList(tags));
        }
        DataResult<String> string = ops.getStringValue(input);
        if (string.isSuccess()) return DataResult.success(StringTag.valueOf(string.getOrThrow()));
        return ops.getNumberValue(input).map(number -> switch (number) {
            case Integer i -> IntTag.valueOf(i);
            case Long l -> LongTag.valueOf(l);
            case Float f -> FloatTag.valueOf(f);
            case Byte b -> ByteTag.valueOf(b);
            case Short s -> ShortTag.valueOf(s);
            default -> DoubleTag.valueOf(number.doubleValue());
        });
    }

    @Override
    public String toString() {
        return "NBT";
    }
}
