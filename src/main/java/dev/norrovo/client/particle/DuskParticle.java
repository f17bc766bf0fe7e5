/*
 * A single translucent quad particle whose behaviour is chosen by a Kind. The constructor sets
 * size, lifetime, gravity, friction and starting alpha for that kind. Each tick then adjusts
 * velocity, alpha, size or roll from the particle's life fraction and a per-particle phase.
 * provider binds one Kind and sprite set into a factory, so each registered particle type yields
 * this class with fixed settings.
 */
package dev.norrovo.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.SingleQuadParticle;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;

/**
 * The one particle class behind every Dusk effect. A single {@link Kind} shapes
 * its motion and fade.
 */
public class DuskParticle extends SingleQuadParticle {

    public enum Kind {
        /** Motes drifting upward. */
        SUN_MOTE,
        /** A short spray under gravity. */
        SPRAY,
        /** Growing fog billow. */
        MIST,
        /** Twinkling flecks. */
        GLITTER,
        /** Wandering, pulsing lights. */
        FIREFLY,
        /** Spinning, falling drops. */
        CORRUPTION,
        /** A brief streak. */
        WIND,
        /** A slow drifting petal. */
        PETAL,
        /** A shrinking warning flash. */
        WARNING,
        /** A short spark. */
        SPARK
    }

    private final Kind kind;
    private final SpriteSet sprites;
    private final float baseSize;
    private final float phase;

    protected DuskParticle(ClientLevel level, double x, double y, double z,
            double vx, double vy, double vz, Kind kind, SpriteSet sprites, RandomSource random) {
        // Starts on the set's first sprite. The sprite is reselected by age at the end of
        // construction and each tick.
        super(level, x, y, z, vx, vy, vz, sprites.first());
        this.kind = kind;
        this.sprites = sprites;
        this.xd = vx;
        this.yd = vy;
        this.zd = vz;
        // A random phase in radians, scaled by 10 in tick, shifts sine timings by up to about 63
        // ticks so particles of one kind do not move in lockstep.
        this.phase = random.nextFloat() * 6.28f;

        // Defaults, then per-kind settings.
        this.hasPhysics = false;
        this.gravity = 0f;
        this.friction = 0.96f;
        float size;
        // Each case picks a random size and lifetime range. For example, SUN_MOTE gets size
        // 0.05–0.11 and lifetime 80–159 ticks. Kinds that start at alpha 0 fade in during tick.
        switch (kind) {
            case SUN_MOTE -> { size = 0.05f + random.nextFloat() * 0.06f; lifetime = 80 + random.nextInt(80); alpha = 0f; }
            case SPRAY -> { size = 0.06f + random.nextFloat() * 0.05f; lifetime = 14 + random.nextInt(10); gravity = 0.6f; hasPhysics = true; }
            case MIST -> { size = 0.6f + random.nextFloat() * 0.9f; lifetime = 50 + random.nextInt(40); alpha = 0f; }
            case GLITTER -> { size = 0.05f + random.nextFloat() * 0.05f; lifetime = 20 + random.nextInt(20); }
            case FIREFLY -> { size = 0.06f + random.nextFloat() * 0.03f; lifetime = 160 + random.nextInt(120); alpha = 0f; }
            case CORRUPTION -> { size = 0.08f + random.nextFloat() * 0.12f; lifetime = 30 + random.nextInt(30); gravity = 0.15f; roll = random.nextFloat() * 6.28f; }
            case WIND -> { size = 0.5f + random.nextFloat() * 0.6f; lifetime = 8 + random.nextInt(6); friction = 1f; }
            case PETAL -> { size = 0.07f + random.nextFloat() * 0.04f; lifetime = 100 + random.nextInt(80); gravity = 0.02f; roll = random.nextFloat() * 6.28f; }
            case WARNING -> { size = 1.2f; lifetime = 20; }
            case SPARK -> { size = 0.08f + random.nextFloat() * 0.08f; lifetime = 8 + random.nextInt(8); friction = 0.85f; }
            default -> { size = 0.1f; lifetime = 20; }
        }
        this.baseSize = size;
        this.quadSize = size;
        this.setSpriteFromAge(sprites);
    }

    @Override
    protected Layer getLayer() {
        return Layer.TRANSLUCENT;
    }

    @Override
    public int getLightCoords(float partialTick) {
        // Emissive flecks (sun motes, glitter, fireflies, wind, warnings,
        // sparks) full-bright so they stay visible in the dark.
        return switch (kind) {
            // Packed light at full block and sky level, ignoring the world's light at the
            // particle.
            case SUN_MOTE, GLITTER, FIREFLY, WIND, WARNING, SPARK -> 0xF000F0;
            default -> super.getLightCoords(partialTick);
        };
    }

    @Override
    public void tick() {
        super.tick();
        // super.tick may remove the particle once its age reaches its lifetime, and this early
        // return skips updating a removed particle.
        if (this.removed) return;
        // Runs from 0 at spawn to just under 1 at expiry and drives every fade below.
        float life = (float) this.age / (float) this.lifetime;
        float t = this.age + phase * 10f;

        switch (kind) {
            case SUN_MOTE -> {
                // Rise and drift in little circles, fading in and out.
                this.xd += Math.sin(t * 0.05) * 0.0008;
                this.zd += Math.cos(t * 0.043) * 0.0008;
                this.yd += 0.0003;
                // Fades in over the first fifth of life and out over the last third, capped at
                // 0.9. For example, life 0.1 gives min(0.5, 2.7) = 0.5.
                this.alpha = Mth.clamp(Math.min(life * 5f, (1f - life) * 3f), 0f, 0.9f);
            }
            case SPRAY -> {
                this.alpha = 1f - life * 0.6f;
            }
            case MIST -> {
                // The quad grows from 1× to 3.2× its spawn size over its life.
                this.quadSize = baseSize * (1f + life * 2.2f);
                this.alpha = Mth.clamp(Math.min(life * 4f, (1f - life) * 1.5f), 0f, 0.55f);
                this.yd += 0.001;
            }
            case GLITTER -> {
                this.alpha = 0.5f + 0.5f * (float) Math.sin(t * 0.6);
            }
            case FIREFLY -> {
                // Slow wandering drift. A sine pulse scales the fade envelope
                // above a glow floor of 0.3.
                this.xd += Math.sin(t * 0.07) * 0.0015;
                this.zd += Math.cos(t * 0.061) * 0.0015;
                this.yd += Math.sin(t * 0.05 + 1.0) * 0.0008;
                float pulse = 0.5f + 0.5f * (float) Math.sin(t * 0.15);
                // The pulse keeps alpha between 30% and 100% of the fade envelope.
                this.alpha = Mth.clamp(Math.min(life * 6f, (1f - life) * 4f), 0f, 1f)
                        * (0.3f + 0.7f * pulse);
            }
            case CORRUPTION -> {
                // The previous roll is saved so rendering can interpolate the spin between ticks.
                this.oRoll = this.roll;
                this.roll += 0.2f;
                this.alpha = 1f - life * life;
            }
            case WIND -> {
                // Fades in and out over its short life.
                this.alpha = (float) Math.sin(life * Math.PI) * 0.6f;
            }
            case PETAL -> {
                this.oRoll = this.roll;
                this.roll += 0.08f * (float) Math.sin(t * 0.1);
                this.xd += Math.sin(t * 0.08) * 0.002;
                this.alpha = Mth.clamp((1f - life) * 3f, 0f, 1f);
            }
            case WARNING -> {
                // Shrinks from 1.4× to 0.8× its size, so 1.68 down to 0.96 for the fixed 1.2 base.
                this.quadSize = baseSize * (1.4f - life * 0.6f);
                this.alpha = (float) Math.sin(life * Math.PI);
            }
            case SPARK -> {
                this.alpha = 1f - life;
            }
        }
        this.setSpriteFromAge(sprites);
    }

    /** Particle provider for one kind. */
    public static ParticleProvider<SimpleParticleType> provider(final Kind kind, final SpriteSet sprites) {
        // Every particle from this provider shares the bound kind and sprites. Only position,
        // velocity and randomness vary per spawn.
        return (options, level, x, y, z, vx, vy, vz, random) ->
                new DuskParticle(level, x, y, z, vx, vy, vz, kind, sprites, random);
    }
}
