// Stand-in for Minecraft's biome: its id and JSON data, read from data/<ns>/worldgen/biome/<path>.json.
package net.minecraft.world.level.biome;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.mojang.serialization.Codec;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;

public final class Biome {
    private static final Map<Identifier, Holder<Biome>> LOADED = new HashMap<>();

    /** A biome named by id (read from the classpath once), or given inline as an object. */
    public static final Codec<Holder<Biome>> CODEC = Codec.of(
            h -> h.value().id == null ? h.value().data : new JsonPrimitive(h.value().id.toString()),
            Biome::decode);

    public final Identifier id;
    public final JsonObject data;

    public Biome(Identifier id, JsonObject data) {
        this.id = id;
        this.data = data;
    }

    private static Holder<Biome> decode(JsonElement json) {
        if (json.isJsonObject()) return Holder.direct(new Biome(null, json.getAsJsonObject()));
        Identifier id = Identifier.parse(json.getAsString());
        // Ids resolve by reading classpath JSON once and caching it, unlike Minecraft, which looks
        // them up in the biome registry; a missing file throws IllegalStateException.
        return LOADED.computeIfAbsent(id, k -> {
            String path = "data/" + k.getNamespace() + "/worldgen/biome/" + k.getPath() + ".json";
            try (InputStream in = Biome.class.getClassLoader().getResourceAsStream(path)) {
                if (in == null) throw new IllegalStateException("Unknown biome " + k + " (no " + path + ")");
                return Holder.direct(new Biome(k, JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject()));
            } catch (java.io.IOException e) {
                throw new IllegalStateException("Cannot read " + path, e);
            }
        });
    }

    @Override public String toString() { return "Biome{" + id + "}"; }
}
