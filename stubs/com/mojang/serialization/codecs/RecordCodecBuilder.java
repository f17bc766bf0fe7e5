// Stand-in for DataFixerUpper's RecordCodecBuilder: one field of a record codec (its MapCodec and getter).
package com.mojang.serialization.codecs;

import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import java.util.function.BiFunction;
import java.util.function.Function;

public final class RecordCodecBuilder<O, F> {
    final MapCodec<F> field;
    final Function<O, F> getter;

    public RecordCodecBuilder(MapCodec<F> field, Function<O, F> getter) {
        this.field = field;
        this.getter = getter;
    }

    public static <O> Codec<O> create(Function<Instance<O>, MapCodec<O>> builder) {
        return builder.apply(new Instance<>()).codec();
    }

    public static <O> MapCodec<O> mapCodec(Function<Instance<O>, MapCodec<O>> builder) {
        return builder.apply(new Instance<>());
    }

    public interface Function5<A, B, C, D, E, R> { R apply(A a, B b, C c, D d, E e); }

    /** Builds a MapCodec from fields and a constructor taking the decoded field values in order. */
    static <O> MapCodec<O> of(Function<Object[], O> ctor, RecordCodecBuilder<O, ?>... fields) {
        return new MapCodec<>() {
            public O decode(JsonObject obj) {
                Object[] v = new Object[fields.length];
                // A field that fails to decode throws at once, where DataFixerUpper gathers the
                // fields' results into one DataResult.
                for (int i = 0; i < v.length; i++) v[i] = fields[i].field.decode(obj);
                return ctor.apply(v);
            }
            @SuppressWarnings({"unchecked", "rawtypes"})
            public void encode(O value, JsonObject obj) {
                for (RecordCodecBuilder f : fields) f.field.encode(f.getter.apply(value), obj);
            }
        };
    }

    public static final class Instance<O> {
        public <A, R> Function<A, R> stable(Function<A, R> f) { return f; }

        /**
         * Only one-, two- and five-field groups exist in this stub, whereas DataFixerUpper's
         * Instance.group has overloads for one up to sixteen fields.
         */
        public <F1> P1<O, F1> group(RecordCodecBuilder<O, F1> f1) { return new P1<>(f1); }

        public <F1, F2> P2<O, F1, F2> group(RecordCodecBuilder<O, F1> f1, RecordCodecBuilder<O, F2> f2) {
            return new P2<>(f1, f2);
        }

        public <F1, F2, F3, F4, F5> P5<O, F1, F2, F3, F4, F5> group(RecordCodecBuilder<O, F1> f1,
                RecordCodecBuilder<O, F2> f2, RecordCodecBuilder<O, F3> f3, RecordCodecBuilder<O, F4> f4,
                RecordCodecBuilder<O, F5> f5) {
            return new P5<>(f1, f2, f3, f4, f5);
        }
    }

    public record P1<O, F1>(RecordCodecBuilder<O, F1> f1) {
        @SuppressWarnings("unchecked")
        public MapCodec<O> apply(Instance<O> i, Function<F1, O> ctor) {
            return of(v -> ctor.apply((F1) v[0]), f1);
        }
    }

    public record P2<O, F1, F2>(RecordCodecBuilder<O, F1> f1, RecordCodecBuilder<O, F2> f2) {
        @SuppressWarnings("unchecked")
        public MapCodec<O> apply(Instance<O> i, BiFunction<F1, F2, O> ctor) {
            return of(v -> ctor.apply((F1) v[0], (F2) v[1]), f1, f2);
        }
    }

    public record P5<O, F1, F2, F3, F4, F5>(RecordCodecBuilder<O, F1> f1, RecordCodecBuilder<O, F2> f2,
            RecordCodecBuilder<O, F3> f3, RecordCodecBuilder<O, F4> f4, RecordCodecBuilder<O, F5> f5) {
        @SuppressWarnings("unchecked")
        public MapCodec<O> apply(Instance<O> i, Function5<F1, F2, F3, F4, F5, O> ctor) {
            return of(v -> ctor.apply((F1) v[0], (F2) v[1], (F3) v[2], (F4) v[3], (F5) v[4]), f1, f2, f3, f4, f5);
        }
    }
}
