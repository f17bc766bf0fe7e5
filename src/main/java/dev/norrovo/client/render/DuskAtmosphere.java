package dev.norrovo.client.render;

import dev.norrovo.world.DuskDimension;
import dev.norrovo.world.IslandLayout;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;

import org.joml.Vector3f;

/**
 * The CPU half of the Isle atmosphere, read by the render paths each frame.
 *
 * <p>Within the dimension, the level's clock drives a keyed curve of sun,
 * sky, fog and night values; the values are always interpolated between
 * keys, never switched.
 *
 * <p>Everywhere else, {@link #active} is false and nothing else is updated.
 */
public final class DuskAtmosphere {
    /** True only in the Isle dimension. */
    public static boolean active;
    /** Isle phase this frame, 0..1 over one day. */
    public static float phase;
    /** Night weight 0..1. */
    public static float night;

    // ---- sun & keys -----------------------------------------------
    /** Sun direction, recomputed each frame. */
    public static final Vector3f sunDir = new Vector3f(0, 0.1f, 1);
    /** Sun height weight 0..1. */
    public static float sunVisible;
    /** Key-light colour. */
    public static final Vector3f keyColor = new Vector3f(1, 0.8f, 0.6f);
    public static float keyIntensity = 1.0f;

    // ---- sky & fog ------------------------------------------------
    public static final Vector3f zenith = new Vector3f();
    public static final Vector3f horizon = new Vector3f();
    public static final Vector3f ambient = new Vector3f();
    public static final Vector3f fog = new Vector3f();
    public static float fogDensity = 0.003f;

    // ---- moon & aurora --------------------------------------------
    public static final Vector3f moonDir = new Vector3f(0, 0.5f, -1);
    public static float aurora;
    /** Wall-clock seconds, wrapping every hour; drives animation. */
    public static float seconds;

    // ---- events ----------------------------------------------------
    /** Falling-sky progress 0..1. */
    public static float fall;
    /** Whiteout 0..1. */
    public static float whiteout;
    /** Corruption 0..1. */
    public static float corruption;
    /** Flash, decays over time. */
    public static float flash;
    /** Cinematic letterbox 0..1. */
    public static float letterbox;

    // ---- grade ------------------------------------------------------
    public static float vignette = 0.35f;
    public static float exposure = 1.0f;
    public static float weather;   // 0 clear, 1 rain/storm
    public static float hazeBoost; // extra fog density

    /**
     * Goals for the event ramps, set from outside. update() eases fall, whiteout, corruption and
     * letterbox toward these each frame.
     */
    public static float targetFall, targetWhiteout, targetCorruption, targetLetterbox;

    /** Negative = follow the level clock; 0..1 = pinned phase. */
    public static float forcedPhase = -1;

    /** One point of the day curve at phase {@code at}; sun elevation in degrees. */
    private record Key(float at, float sunElev, float[] sun, float sunI,
            float[] zen, float[] hor, float[] amb, float[] fog, float density, float night) {
    }

    private static float[] rgb(float r, float g, float b) {
        return new float[] { r, g, b };
    }

    /**
     * Keys must stay sorted by at, from 0 to 1. The last key repeats the first, so the curve wraps
     * at phase 1 without a jump. The 0.40 and 0.62 keys are identical, which holds full night
     * across that span.
     */
    private static final Key[] KEYS = {
            new Key(0.00f,  9f, rgb(1.00f, 0.80f, 0.56f), 0.82f, rgb(0.40f, 0.48f, 0.74f), rgb(1.00f, 0.72f, 0.47f), rgb(0.42f, 0.40f, 0.52f), rgb(0.98f, 0.76f, 0.58f), 0.0030f, 0.0f),
            new Key(0.18f,  5.5f, rgb(1.00f, 0.70f, 0.44f), 0.80f, rgb(0.38f, 0.40f, 0.68f), rgb(1.00f, 0.62f, 0.40f), rgb(0.40f, 0.37f, 0.50f), rgb(0.98f, 0.68f, 0.50f), 0.0032f, 0.0f),
            new Key(0.27f,  1.0f, rgb(1.00f, 0.52f, 0.32f), 0.70f, rgb(0.30f, 0.28f, 0.56f), rgb(0.98f, 0.48f, 0.34f), rgb(0.42f, 0.36f, 0.52f), rgb(0.92f, 0.56f, 0.48f), 0.0034f, 0.02f),
            new Key(0.33f, -4.0f, rgb(0.95f, 0.45f, 0.48f), 0.42f, rgb(0.17f, 0.16f, 0.38f), rgb(0.78f, 0.40f, 0.46f), rgb(0.30f, 0.27f, 0.45f), rgb(0.62f, 0.42f, 0.52f), 0.0030f, 0.30f),
            new Key(0.40f, -16f, rgb(0.60f, 0.70f, 1.00f), 0.55f, rgb(0.03f, 0.045f, 0.11f), rgb(0.11f, 0.14f, 0.30f), rgb(0.20f, 0.23f, 0.40f), rgb(0.14f, 0.17f, 0.32f), 0.0022f, 1.0f),
            new Key(0.62f, -16f, rgb(0.60f, 0.70f, 1.00f), 0.55f, rgb(0.03f, 0.045f, 0.11f), rgb(0.11f, 0.14f, 0.30f), rgb(0.20f, 0.23f, 0.40f), rgb(0.14f, 0.17f, 0.32f), 0.0022f, 1.0f),
            new Key(0.70f, -4.0f, rgb(1.00f, 0.55f, 0.55f), 0.42f, rgb(0.20f, 0.20f, 0.42f), rgb(0.95f, 0.55f, 0.56f), rgb(0.32f, 0.28f, 0.46f), rgb(0.78f, 0.52f, 0.56f), 0.0030f, 0.30f),
            new Key(0.76f,  1.5f, rgb(1.00f, 0.64f, 0.46f), 0.70f, rgb(0.34f, 0.36f, 0.62f), rgb(1.00f, 0.62f, 0.46f), rgb(0.44f, 0.40f, 0.55f), rgb(0.95f, 0.64f, 0.52f), 0.0034f, 0.02f),
            new Key(0.86f,  7.0f, rgb(1.00f, 0.76f, 0.52f), 0.80f, rgb(0.40f, 0.46f, 0.72f), rgb(1.00f, 0.70f, 0.46f), rgb(0.42f, 0.39f, 0.51f), rgb(0.98f, 0.74f, 0.56f), 0.0031f, 0.0f),
            new Key(1.00f,  9.0f, rgb(1.00f, 0.80f, 0.56f), 0.82f, rgb(0.40f, 0.48f, 0.74f), rgb(1.00f, 0.72f, 0.47f), rgb(0.42f, 0.40f, 0.52f), rgb(0.98f, 0.76f, 0.58f), 0.0030f, 0.0f),
    };

    private static float smooth(float t) {
        // Smoothstep gives zero slope at both ends, so values ease in and out of every key. For
        // example 0.25 maps to 0.15625 and 0.5 maps to 0.5.
        return t * t * (3 - 2 * t);
    }

    private static void lerp(Vector3f out, float[] a, float[] b, float t) {
        out.set(a[0] + (b[0] - a[0]) * t, a[1] + (b[1] - a[1]) * t, a[2] + (b[2] - a[2]) * t);
    }

    /** Recomputes the atmosphere for this frame. */
    public static void update(float partialTick, float frameSeconds) {
        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        active = level != null && level.dimension() == DuskDimension.LEVEL;
        // Computed before the dimension check so animation time keeps advancing in every
        // dimension. Wrapping at 3600 s keeps the float precise enough for shader animation.
        seconds = (float) ((System.nanoTime() / 1_000_000_000.0) % 3600.0);
        // Outside the Isle every other field keeps its last in-dimension value.
        if (!active)
            return;

        // --- the clock: the level's tick time is the Isle's schedule ---
        long ticks = level.getDefaultClockTime();
        // Adding partialTick between ticks keeps the phase smooth from frame to frame. For example
        // 30000 ticks with a partial of 0.5 gives 6000.5 / 24000, about 0.25. Any forcedPhase of 0
        // or more replaces the clock entirely.
        phase = forcedPhase >= 0 ? forcedPhase : (float) ((ticks % 24000L + partialTick) / 24000.0);

        // --- find the key segment around the phase ---
        int i = 0;
        // Stopping at length - 2 keeps i + 1 a valid index. A phase past the last key stays in the
        // final segment and is clamped by t.
        while (i < KEYS.length - 2 && phase > KEYS[i + 1].at)
            i++;
        Key a = KEYS[i], b = KEYS[i + 1];
        // Adjacent keys must never share the same at, or this divides by zero.
        float t = smooth(Math.max(0, Math.min(1, (phase - a.at) / (b.at - a.at))));

        float elev = (float) Math.toRadians(a.sunElev + (b.sunElev - a.sunElev) * t);
        // azimuth swings up to 14 degrees either side of the island's sun azimuth over the day
        double azBase = Math.atan2(IslandLayout.SUN_AZIMUTH.z, IslandLayout.SUN_AZIMUTH.x);
        // Over one day the azimuth is +14 degrees at phase 0.25 and -14 degrees at phase 0.75.
        double az = azBase + Math.toRadians(14.0 * Math.sin(phase * Math.PI * 2.0));
        sunDir.set((float) (Math.cos(az) * Math.cos(elev)), (float) Math.sin(elev),
                (float) (Math.sin(az) * Math.cos(elev))).normalize();
        // Fades the sun from 0 at -1.65 degrees elevation to 1 at +1.35 degrees.
        sunVisible = smooth(Math.max(0, Math.min(1, (float) Math.toDegrees(elev) / 3f + 0.55f)));

        lerp(keyColor, a.sun, b.sun, t);
        keyIntensity = a.sunI + (b.sunI - a.sunI) * t;
        lerp(zenith, a.zen, b.zen, t);
        lerp(horizon, a.hor, b.hor, t);
        lerp(ambient, a.amb, b.amb, t);
        lerp(fog, a.fog, b.fog, t);
        // haze boost thickens the same fog
        fogDensity = (a.density + (b.density - a.density) * t) * (1.0f + hazeBoost * 1.6f);
        night = a.night + (b.night - a.night) * t;

        // moon sits at a fixed azimuth offset from the sun's base, 30 degrees up
        double maz = azBase + Math.PI * 0.82;
        float melev = (float) Math.toRadians(30.0);
        moonDir.set((float) (Math.cos(maz) * Math.cos(melev)), (float) Math.sin(melev),
                (float) (Math.sin(maz) * Math.cos(melev))).normalize();

        aurora = night * 0.9f;

        // --- event ramps, frame-rate independent ---
        float k = 1f - (float) Math.exp(-frameSeconds * 3.0);
        fall += (targetFall - fall) * k;
        whiteout += (targetWhiteout - whiteout) * (1f - (float) Math.exp(-frameSeconds * 2.2));
        corruption += (targetCorruption - corruption) * (1f - (float) Math.exp(-frameSeconds * 1.2));
        letterbox += (targetLetterbox - letterbox) * (1f - (float) Math.exp(-frameSeconds * 2.5));
        // Flash decays linearly and is clamped at 0, so a flash of 1 is gone in about 0.45 s.
        flash = Math.max(0, flash - frameSeconds * 2.2f);
    }
}
