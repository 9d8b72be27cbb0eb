// Stand-in for Mojang DataFixerUpper's Codec (host library, not the real one): encodes a value to and decodes it from DynamicOps data.
package com.mojang.serialization;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public interface Codec<A> {
    <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input);

    <T> DataResult<A> parse(DynamicOps<T> ops, T input);

    static <A> Codec<A> of(Encode<A> encoder, Parse<A> decoder) {
        return new Codec<>() {
            @Override
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input) {
                return encoder.encode(ops, input);
            }

            @Override
            public <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
                return decoder.parse(ops, input);
            }
        };
    }

    interface Encode<A> {
        <T> DataResult<T> encode(DynamicOps<T> ops, A input);
    }

    interface Parse<A> {
        <T> DataResult<A> parse(DynamicOps<T> ops, T input);
    }

    Codec<String> STRING = of(new Encode<>() {
        public <T> DataResult<T> encode(DynamicOps<T> ops, String v) { return DataResult.success(ops.createString(v)); }
    }, new Parse<>() {
        public <T> DataResult<String> parse(DynamicOps<T> ops, T in) { return ops.getStringValue(in); }
    });

    Codec<Integer> INT = of(new Encode<>() {
        public <T> DataResult<T> encode(DynamicOps<T> ops, Integer v) { return DataResult.success(ops.createInt(v)); }
    }, new Parse<>() {
        public <T> DataResult<Integer> parse(DynamicOps<T> ops, T in) { return ops.getNumberValue(in).map(Number::intValue); }
    });

    Codec<Boolean> BOOL = of(new Encode<>() {
        public <T> DataResult<T> encode(DynamicOps<T> ops, Boolean v) { return DataResult.success(ops.createBoolean(v)); }
    }, new Parse<>() {
        public <T> DataResult<Boolean> parse(DynamicOps<T> ops, T in) { return ops.getBooleanValue(in); }
    });

    default Codec<List<A>> listOf() {
        Codec<A> element = this;
        return of(new Encode<>() {
            public <T> DataResult<T> encode(DynamicOps<T> ops, List<A> values) {
                List<T> out = new ArrayList<>();
                for (A value : values) {
                    DataResult<T> encoded = element.encodeStart(ops, value);
                    // Encoding stops at the first element that fails and returns only that
                    // message, with no partial list, unlike DataFixerUpper's list codec, which
                    // keeps going and carries a partial result.
                    if (encoded.isError()) return DataResult.error(() -> encoded.errorMessage().orElse(""));
                    out.add(encoded.getOrThrow());
                }
                return DataResult.success(ops.createList(out));
            }
        }, new Parse<>() {
            public <T> DataResult<List<A>> parse(DynamicOps<T> ops, T in) {
                return ops.getList(in).flatMap(items -> {
                    List<A> out = new ArrayList<>();
                    for (T item : items) {
                        DataResult<A> decoded = element.parse(ops, item);
                        // Decoding also stops at the first bad element with no partial list, where
                        // DataFixerUpper's list codec collects the elements that did decode and
                        // reports the errors.
                        if (decoded.isError()) return DataResult.error(() -> decoded.errorMessage().orElse(""));
                        out.add(decoded.getOrThrow());
                    }
                    return DataResult.success(List.copyOf(out));
                });
            }
        });
    }

    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        Codec<A> base = this;
        return of(new Encode<>() {
            public <T> DataResult<T> encode(DynamicOps<T> ops, S value) { return base.encodeStart(ops, from.apply(value)); }
        }, new Parse<>() {
            public <T> DataResult<S> parse(DynamicOps<T> ops, T in) { return base.parse(ops, in).map(to); }
        });
    }

    default <S> Codec<S> comapFlatMap(Function<? super A, ? extends DataResult<? extends S>> to,
            Function<? super S, ? extends A> from) {
        Codec<A> base = this;
        return of(new Encode<>() {
            public <T> DataResult<T> encode(DynamicOps<T> ops, S value) { return base.encodeStart(ops, from.apply(value)); }
        }, new Parse<>() {
            public <T> DataResult<S> parse(DynamicOps<T> ops, T in) {
                return base.parse(ops, in).flatMap(a -> to.apply(a).map(s -> (S) s));
            }
        });
    }

    default MapCodec<A> fieldOf(String name) {
        return MapCodec.field(name, this, false, null);
    }

    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        return MapCodec.field(name, this, true, defaultValue);
    }
}
