package dev.norrovo.entity;

import net.minecraft.world.phys.Vec3;

/**
 * Shape of the sky-whale's body: cross-section profiles along the spine, an inside
 * test, the back surface and the walkable deck, plus body-local/world transforms.
 *
 * <p>Axes are body-local: {@code x} runs along the spine (+x forward), {@code y} is
 * up, {@code z} is sideways. Sizes in blocks; the body is {@link #LENGTH} long.
 *
 * <p>The deck is terraced to half-block steps so players can walk up it normally.
 */
public final class WhaleBody {

    public static final float LENGTH = 50f;
    public static final float HALF = LENGTH / 2f;

    private WhaleBody() {
    }

    // ---- Interpolation: smoothstep between control values ----

    private static float smooth(float a, float b, float t) {
        // Smoothstep: t is clamped to 0-1, then eased so the slope is zero at both ends; t 0.5
        // gives the midpoint.
        t = Math.max(0f, Math.min(1f, t));
        t = t * t * (3f - 2f * t);
        return a + (b - a) * t;
    }

    /** 0 at x = -HALF .. 1 at x = +HALF. */
    public static float s(float x) {
        // The tail (x -25) maps to 0, the middle to 0.5 and the nose (x 25) to 1; past the ends it
        // leaves 0-1.
        return (x + HALF) / LENGTH;
    }

    /** Half-height of the body at x (vertical extent about the center line). */
    public static float halfHeight(float x) {
        float s = s(x);
        // Segments chain end to start (2.6, 6.0, 6.5, 3.6), so the profile is continuous. The
        // tallest point, 6.5, is at s 0.80 (x 15), and it is 0 past the ends.
        if (s < 0f || s > 1f) return 0f;
        if (s < 0.10f) return smooth(1.4f, 2.6f, s / 0.10f);
        if (s < 0.38f) return smooth(2.6f, 6.0f, (s - 0.10f) / 0.28f);
        if (s < 0.80f) return smooth(6.0f, 6.5f, (s - 0.38f) / 0.42f);
        if (s < 0.97f) return smooth(6.5f, 3.6f, (s - 0.80f) / 0.17f);
        return smooth(3.6f, 1.8f, (s - 0.97f) / 0.03f);
    }

    /** Half-width of the body at x (lateral extent). */
    public static float halfWidth(float x) {
        float s = s(x);
        // Widest at s 0.78 (x 14), 16 blocks across.
        if (s < 0f || s > 1f) return 0f;
        if (s < 0.10f) return smooth(1.2f, 2.4f, s / 0.10f);
        if (s < 0.40f) return smooth(2.4f, 7.6f, (s - 0.10f) / 0.30f);
        if (s < 0.78f) return smooth(7.6f, 8.0f, (s - 0.40f) / 0.38f);
        if (s < 0.97f) return smooth(8.0f, 5.2f, (s - 0.78f) / 0.19f);
        return smooth(5.2f, 2.4f, (s - 0.97f) / 0.03f);
    }

    /** Height of the body's horizontal center line at x. */
    public static float centerY(float x) {
        float s = s(x);
        // Zero at s 0.55 (x 2.5), -0.88 at the tail and +0.72 at the nose.
        return (s - 0.55f) * 1.6f; // the center line rises linearly along the spine
    }

    /**
     * Is this body-local point inside the hull? Superellipse cross-section (exponent
     * 2.2), slightly squashed below the center line.
     */
    public static boolean inside(float x, float y, float z) {
        float hh = halfHeight(x);
        float hw = halfWidth(x);
        // This cutoff avoids dividing by near-zero extents at the ends and keeps points past them
        // outside.
        if (hh <= 0.1f || hw <= 0.1f) return false;
        float dy = (y - centerY(x)) / hh;
        float dz = z / hw;
        // Scaling dy by 1.12 makes the lower half about 0.89 as deep as the upper half.
        if (dy < 0f) dy *= 1.12f; // flatter underside
        return Math.pow(Math.abs(dy), 2.2) + Math.pow(Math.abs(dz), 2.2) <= 1.0;
    }

    /**
     * Height of the back surface over (x, z): the upper half of the superellipse
     * cross-section. {@code NaN} outside the body's width.
     */
    public static float backTop(float x, float z) {
        float hh = halfHeight(x);
        float hw = halfWidth(x);
        if (hw <= 0f) return Float.NaN;
        float dz = Math.abs(z) / hw;
        if (dz >= 1f) return Float.NaN; // past the flank
        // Solves |dy|^2.2 + |dz|^2.2 = 1 for the upper dy, matching inside(); at z 0 this is
        // centerY + halfHeight.
        return centerY(x) + hh * (float) Math.pow(1.0 - Math.pow(dz, 2.2), 1.0 / 2.2);
    }

    /** Whether (x, z) lies on the walkable part of the deck. */
    public static boolean walkable(float x, float z) {
        if (x < DECK_MIN_X || x > DECK_MAX_X) return false;
        // The walkable band is 78% of the half-width; at the saddle, x 9, that means |z| below
        // about 6.2.
        return Math.abs(z) < halfWidth(x) * 0.78f;
    }

    /** {@code backTop} rounded to half-block terraces; {@code NaN} off the body. */
    public static float deckHeight(float x, float z) {
        float t = backTop(x, z);
        if (Float.isNaN(t)) return Float.NaN;
        // Rounds to the nearest half block: 6.61 becomes 6.5 and 6.76 becomes 7.0.
        return (float) Math.floor(t * 2f + 0.5f) / 2f;
    }

    /** Lower x limit of the walkable deck. */
    public static final float DECK_MIN_X = -14.0f;
    /** Upper x limit of the walkable deck. */
    public static final float DECK_MAX_X = 18.0f;

    // ---- Mount points ----

    /** Root point of the parasite on the back. */
    public static final Vec3 PARASITE_ROOT = new Vec3(5.0, 0, 0);
    /** Where the rider sits along the spine. */
    public static final Vec3 SADDLE = new Vec3(9.0, 0, 0);

    // ---- Body-local → world ----

    /** Rotate a body-local offset by yaw and place it at the whale's position. */
    public static Vec3 toWorld(Vec3 origin, float yawDeg, double lx, double ly, double lz) {
        // Yaw 0 faces +Z, so body +x maps to world +Z and body +z to world -X. Only yaw is
        // applied, and y passes through unchanged.
        double yaw = Math.toRadians(yawDeg);
        double fx = -Math.sin(yaw);
        double fz = Math.cos(yaw);   // forward   (body +x)
        double rx = -fz;
        double rz = fx;              // side      (body +z)
        return new Vec3(origin.x + fx * lx + rx * lz,
                origin.y + ly,
                origin.z + fz * lx + rz * lz);
    }

    /**
     * {@link #toWorld} with pitch and roll: the offset is rolled about the spine,
     * then pitched, then yawed.
     */
    public static Vec3 toWorld(Vec3 origin, float yawDeg, float pitchDeg, float rollDeg, double lx, double ly, double lz) {
        double r = Math.toRadians(rollDeg);
        double p = Math.toRadians(pitchDeg);
        double y1 = ly * Math.cos(r) - lz * Math.sin(r);
        double z1 = ly * Math.sin(r) + lz * Math.cos(r);
        double x2 = lx * Math.cos(p) + y1 * Math.sin(p);
        // Positive pitch turns forward points downward, nose down like the entity's own pitch.
        double y2 = -lx * Math.sin(p) + y1 * Math.cos(p);
        return toWorld(origin, yawDeg, x2, y2, z1);
    }

    /** A body-local point placed in the world using the whale's current pose. */
    public static Vec3 toWorldNow(SkyWhale w, double lx, double ly, double lz) {
        // Uses clientRoll, which tick() updates on both sides.
        return toWorld(w.position(), w.getYRot(), w.getXRot(), w.clientRoll, lx, ly, lz);
    }

    /** A world point in the whale's current body frame. */
    public static Vec3 toLocalNow(SkyWhale w, Vec3 world) {
        return toLocal(w.position(), w.getYRot(), w.getXRot(), w.clientRoll, world);
    }

    /** A world point in the whale's body frame as of the previous tick. */
    public static Vec3 toLocalBefore(SkyWhale w, Vec3 world) {
        // Comparing this with toLocalNow shows how a world point moves in the body frame over one
        // tick.
        return toLocal(new Vec3(w.xo, w.yo, w.zo), w.yRotO, w.xRotO, w.clientRollO, world);
    }

    public static Vec3 toLocal(Vec3 origin, float yawDeg, float pitchDeg, float rollDeg, Vec3 world) {
        Vec3 l = toLocal(origin, yawDeg, world);
        double r = Math.toRadians(rollDeg);
        double p = Math.toRadians(pitchDeg);
        // Inverse of toWorld: undo pitch, then roll
        double x = l.x * Math.cos(p) - l.y * Math.sin(p);
        double y1 = l.x * Math.sin(p) + l.y * Math.cos(p);
        double y = y1 * Math.cos(r) + l.z * Math.sin(r);
        double z = -y1 * Math.sin(r) + l.z * Math.cos(r);
        return new Vec3(x, y, z);
    }

    public static Vec3 toLocal(Vec3 origin, float yawDeg, Vec3 world) {
        double yaw = Math.toRadians(yawDeg);
        double fx = -Math.sin(yaw);
        double fz = Math.cos(yaw);
        double rx = -fz;
        double rz = fx;
        double dx = world.x - origin.x;
        double dz = world.z - origin.z;
        // (fx,fz) and (rx,rz) are orthonormal, so the inverse rotation is the dot product
        return new Vec3(dx * fx + dz * fz, world.y - origin.y, dx * rx + dz * rz);
    }

}
