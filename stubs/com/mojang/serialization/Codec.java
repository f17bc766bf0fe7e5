// Stand-in for DataFixerUpper's Codec: converts a value to and from a gson JsonElement.
package com.mojang.serialization;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import java.util.Objects;
import java.util.function.Function;

public interface Codec<A> {
    /**
     * This stub works only on gson JSON and returns the element itself, where DataFixerUpper's
     * Codec takes a DynamicOps and returns a DataResult.
     */
    JsonElement encodeStart(A value);

    A parse(JsonElement json);

    static <A> Codec<A> of(Function<A, JsonElement> enc, Function<JsonElement, A> dec) {
        return new Codec<>() {
            public JsonElement encodeStart(A value) { return enc.apply(value); }
            public A parse(JsonElement json) { return dec.apply(json); }
        };
    }

    Codec<Integer> INT = of(JsonPrimitive::new, JsonElement::getAsInt);
    Codec<Boolean> BOOL = of(JsonPrimitive::new, JsonElement::getAsBoolean);
    Codec<Double> DOUBLE = of(JsonPrimitive::new, JsonElement::getAsDouble);
    Codec<Float> FLOAT = of(JsonPrimitive::new, JsonElement::getAsFloat);
    Codec<String> STRING = of(JsonPrimitive::new, JsonElement::getAsString);

    default <B> Codec<B> xmap(Function<A, B> to, Function<B, A> from) {
        return of(b -> encodeStart(from.apply(b)), j -> to.apply(parse(j)));
    }

    default MapCodec<A> fieldOf(String name) {
        Codec<A> self = this;
        return new MapCodec<>() {
            public A decode(JsonObject obj) {
                JsonElement e = obj.get(name);
                // A missing key throws here, where DataFixerUpper's fieldOf gives an error
                // DataResult instead.
                if (e == null) throw new IllegalStateException("No key " + name + " in " + obj);
                return self.parse(e);
            }
            public void encode(A value, JsonObject obj) { obj.add(name, self.encodeStart(value)); }
        };
    }

    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        Codec<A> self = this;
        return new MapCodec<>() {
            public A decode(JsonObject obj) {
                JsonElement e = obj.get(name);
                return e == null || e.isJsonNull() ? defaultValue : self.parse(e);
            }
            public void encode(A value, JsonObject obj) {
                if (!Objects.equals(value, defaultValue)) obj.add(name, self.encodeStart(value));
            }
        };
    }
}
