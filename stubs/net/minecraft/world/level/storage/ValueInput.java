// Stand-in for Minecraft's save reader: named values read back from a gson JsonObject, with fallbacks.
package net.minecraft.world.level.storage;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;

import java.util.Optional;
import java.util.Set;

public final class ValueInput {
    private final JsonObject json;

    public ValueInput(JsonObject json) { this.json = json; }

    private JsonElement get(String key) {
        JsonElement e = json.get(key);
        return e == null || e.isJsonNull() ? null : e;
    }

    /**
     * In this stub, a stored value of the wrong type makes gson throw, whereas Minecraft's reader
     * returns the fallback.
     */
    public int getIntOr(String key, int fallback) { JsonElement e = get(key); return e == null ? fallback : e.getAsInt(); }

    public float getFloatOr(String key, float fallback) { JsonElement e = get(key); return e == null ? fallback : e.getAsFloat(); }

    public double getDoubleOr(String key, double fallback) { JsonElement e = get(key); return e == null ? fallback : e.getAsDouble(); }

    public boolean getBooleanOr(String key, boolean fallback) { JsonElement e = get(key); return e == null ? fallback : e.getAsBoolean(); }

    public String getStringOr(String key, String fallback) { JsonElement e = get(key); return e == null ? fallback : e.getAsString(); }

    public <T> Optional<T> read(String key, Codec<T> codec) {
        JsonElement e = get(key);
        return e == null ? Optional.empty() : Optional.ofNullable(codec.parse(e));
    }

    /** The nested reader under key, or an empty one. */
    public ValueInput childOrEmpty(String key) {
        JsonElement e = get(key);
        return new ValueInput(e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject());
    }

    public Set<String> keySet() { return json.keySet(); }
}
