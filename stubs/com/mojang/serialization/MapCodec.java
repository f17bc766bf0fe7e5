// Stand-in for DataFixerUpper's MapCodec: reads and writes a value as fields of a gson JsonObject.
package com.mojang.serialization;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.function.Function;

public abstract class MapCodec<A> {
    public abstract A decode(JsonObject obj);

    public abstract void encode(A value, JsonObject obj);

    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return new RecordCodecBuilder<>(this, getter);
    }

    public Codec<A> codec() {
        // Non-object input throws; DataFixerUpper returns an error result instead.
        return Codec.of(v -> { JsonObject o = new JsonObject(); encode(v, o); return o; },
                (JsonElement j) -> decode(j.getAsJsonObject()));
    }
}
