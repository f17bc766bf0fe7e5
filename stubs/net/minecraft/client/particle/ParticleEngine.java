// Stand-in for Minecraft's particle engine: makes particles through the registered providers and ticks them.
package net.minecraft.client.particle;

import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public class ParticleEngine {
    private static final Map<ParticleType<?>, ParticleProvider<?>> PROVIDERS = new HashMap<>();

    /** Live particles, in the order they were added. */
    public final List<Particle> particles = new ArrayList<>();
    private ClientLevel level;

    public static <T extends ParticleOptions> void register(ParticleType<T> type, ParticleProvider<T> provider) {
        PROVIDERS.put(type, provider);
    }

    /** The sprites of a type: the textures listed in assets/<ns>/particles/<path>.json, else one named by the type. */
    public static SpriteSet spriteSet(ParticleType<?> type) {
        Identifier id = BuiltInRegistries.PARTICLE_TYPE.getKey(type);
        List<TextureAtlasSprite> sprites = new ArrayList<>();
        String path = "/assets/" + id.getNamespace() + "/particles/" + id.getPath() + ".json";
        try (InputStream in = ParticleEngine.class.getResourceAsStream(path)) {
            if (in != null)
                for (var t : JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8))
                        .getAsJsonObject().getAsJsonArray("textures"))
                    sprites.add(new TextureAtlasSprite(Identifier.parse(t.getAsString())));
        } catch (Exception e) {
            throw new IllegalStateException("bad particle definition " + path, e);
        }
        if (sprites.isEmpty()) sprites.add(new TextureAtlasSprite(id));
        return new SpriteSet() {
            @Override public TextureAtlasSprite get(int age, int lifetime) {
                // Minecraft indexes age * (count - 1) / lifetime unclamped, so it throws past the
                // end or on zero lifetime; this stub clamps instead, e.g. 3 sprites, lifetime 10,
                // age 15 gives 3, clamped to 2.
                return sprites.get(lifetime <= 0 ? 0 : Math.min(sprites.size() - 1, age * (sprites.size() - 1) / lifetime));
            }
            @Override public TextureAtlasSprite first() { return sprites.get(0); }
        };
    }

    public void setLevel(ClientLevel level) {
        this.level = level;
        particles.clear();
    }

    @SuppressWarnings("unchecked")
    public Particle createParticle(ParticleOptions options, double x, double y, double z, double xd, double yd, double zd) {
        var provider = (ParticleProvider<ParticleOptions>) PROVIDERS.get(options.getType());
        if (provider == null || level == null) return null;
        Particle p = provider.createParticle(options, level, x, y, z, xd, yd, zd, level.getRandom());
        // The particle is added at once, where Minecraft queues it until its next tick, and no
        // per-group cap evicts old particles.
        if (p != null) particles.add(p);
        return p;
    }

    public void tick() {
        for (Particle p : new ArrayList<>(particles)) p.tick();
        particles.removeIf(p -> !p.isAlive());
    }
}
