// Stand-in for Minecraft's save writer: named values written into a gson JsonObject.
package net.minecraft.world.level.storage;

import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;

public final class ValueOutput {
    private final JsonObject json;

    public ValueOutput(JsonObject json) { this.json = json; }

    public void putInt(String key, int v) { json.addProperty(key, v); }

    public void putFloat(String key, float v) { json.addProperty(key, v); }

    public void putDouble(String key, double v) { json.addProperty(key, v); }

    public void putBoolean(String key, boolean v) { json.addProperty(key, v); }

    public void putString(String key, String v) { json.addProperty(key, v); }

    public <T> void store(String key, Codec<T> codec, T value) { json.add(key, codec.encodeStart(value)); }

    /** A nested writer stored under key. */
    public ValueOutput child(String key) {
        JsonObject o = new JsonObject();
        json.add(key, o);
        return new ValueOutput(o);
    }
}
