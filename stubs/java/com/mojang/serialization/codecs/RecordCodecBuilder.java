// Stand-in for Mojang DataFixerUpper's RecordCodecBuilder (host library, not the real one): builds a record codec from fields.
package com.mojang.serialization.codecs;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;

import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Function;

/** One field of record O: how to get it from O and how to code it in the map. */
public final class RecordCodecBuilder<O, F> {
    private final Function<O, F> getter;
    private final MapCodec<F> codec;

    private RecordCodecBuilder(Function<O, F> getter, MapCodec<F> codec) {
        this.getter = getter;
        this.codec = codec;
    }

    public static <O, F> RecordCodecBuilder<O, F> of(Function<O, F> getter, MapCodec<F> codec) {
        return new RecordCodecBuilder<>(getter, codec);
    }

    public static <O> Codec<O> create(Function<Instance<O>, RecordCodecBuilder<O, O>> builder) {
        return mapCodec(builder).codec();
    }

    public static <O> MapCodec<O> mapCodec(Function<Instance<O>, RecordCodecBuilder<O, O>> builder) {
        return builder.apply(new Instance<>()).codec;
    }

    /** Decodes every field and assembles the record; encodes every field of the record. */
    private static <O> RecordCodecBuilder<O, O> build(Object unused, FieldsDecoder<O> decoder,
            FieldsEncoder<O> encoder) {
        MapCodec<O> codec = new MapCodec<>() {
            @Override
            public <T> DataResult<O> decode(DynamicOps<T> ops, Map<String, T> input) {
                return decoder.decode(ops, input);
            }

            @Override
            public <T> DataResult<Map<String, T>> encode(O value, DynamicOps<T> ops, Map<String, T> prefix) {
                return encoder.encode(value, ops, prefix);
            }
        };
        return new RecordCodecBuilder<>(Function.identity(), codec);
    }

    private interface FieldsDecoder<O> {
        <T> DataResult<O> decode(DynamicOps<T> ops, Map<String, T> input);
    }

    private interface FieldsEncoder<O> {
        <T> DataResult<Map<String, T>> encode(O value, DynamicOps<T> ops, Map<String, T> prefix);
    }

    private <T> DataResult<F> read(DynamicOps<T> ops, Map<String, T> input) {
        return codec.decode(ops, input);
    }

    private <T> DataResult<Map<String, T>> write(O value, DynamicOps<T> ops, Map<String, T> prefix) {
        return codec.encode(getter.apply(value), ops, prefix);
    }

    @SafeVarargs
    private static <O> FieldsEncoder<O> encoders(RecordCodecBuilder<O, ?>... fields) {
        return new FieldsEncoder<>() {
            public <T> DataResult<Map<String, T>> encode(O value, DynamicOps<T> ops, Map<String, T> prefix) {
                DataResult<Map<String, T>> result = DataResult.success(prefix);
                for (RecordCodecBuilder<O, ?> field : fields) {
                    result = result.flatMap(map -> field.write(value, ops, map));
                }
                return result;
            }
        };
    }

    public static final class Instance<O> {
        /**
         * This stub groups exactly two fields; the real Instance.group takes anywhere from one to
         * sixteen fields.
         */
        public <F1, F2> P2<O, F1, F2> group(RecordCodecBuilder<O, F1> f1, RecordCodecBuilder<O, F2> f2) {
            return new P2<>(f1, f2);
        }
    }

    public record P2<O, F1, F2>(RecordCodecBuilder<O, F1> f1, RecordCodecBuilder<O, F2> f2) {
        public RecordCodecBuilder<O, O> apply(Instance<O> instance, BiFunction<F1, F2, O> function) {
            return build(null, new FieldsDecoder<>() {
                public <T> DataResult<O> decode(DynamicOps<T> ops, Map<String, T> in) {
                    return f1.read(ops, in).flatMap(a -> f2.read(ops, in).map(b -> function.apply(a, b)));
                }
            }, encoders(f1, f2));
        }
    }
}
