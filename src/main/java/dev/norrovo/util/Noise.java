package dev.norrovo.util;

/**
 * Deterministic integer hashes and value noise for terrain and voxel models. Everything here is a
 * pure function of its arguments, so chunks generated apart still glue together.
 */
public final class Noise {
    private Noise() {}

    /** Integer hash of a lattice point; any int, negative values included. */
    public static int hash(int x, int y, int z, int seed) {
        // int products and sums wrap on overflow, which the mixing relies on. Each axis has its
        // own odd multiplier, so swapping coordinates usually changes the hash.
        int h = seed * 0x9E3779B1 + x * 0x85EBCA77 + y * 0xC2B2AE3D + z * 0x27D4EB2F;
        // The unsigned shift folds the high bits, sign bit included, down into the low ones.
        h = (h ^ (h >>> 15)) * 0x2C1B3C6D;
        h = (h ^ (h >>> 12)) * 0x297A2D39;
        return h ^ (h >>> 15);
    }

    public static int hash2(int x, int z, int seed) {
        // y is fixed to 0, so hash2(x, z, s) equals hash(x, z, 0, s), and 2D and 3D callers
        // sharing a seed get the same values.
        return hash(x, z, 0, seed);
    }

    /** The hash as a float in [0, 1), from its top 24 bits. */
    public static float rand(int x, int y, int z, int seed) {
        // The top 24 bits give 0 to 16777215. Times 2^-24 the largest is 1 - 2^-24 (hash -1 gives
        // about 0.99999994), exact in a float, so 1 is never reached.
        return (hash(x, y, z, seed) >>> 8) * 0x1.0p-24f;
    }

    public static float rand2(int x, int z, int seed) {
        return (hash2(x, z, seed) >>> 8) * 0x1.0p-24f;
    }

    /** Smooth 2D value noise in [-1, 1]. */
    public static float value2(float x, float z, int seed) {
        // Floor, not a cast: a cast truncates toward zero, so x = -0.5 would give cell 0 instead
        // of -1, and the negative side would repeat a cell.
        int x0 = (int) Math.floor(x), z0 = (int) Math.floor(z);
        // fade is 3t² − 2t³, with zero slope at 0 and 1, so neighbouring cells join without
        // creases: fade(0.25) = 0.15625, fade(0.5) = 0.5.
        float tx = fade(x - x0), tz = fade(z - z0);
        float a = lerp(tx, rand2(x0, z0, seed), rand2(x0 + 1, z0, seed));
        float b = lerp(tx, rand2(x0, z0 + 1, seed), rand2(x0 + 1, z0 + 1, seed));
        // The blend of [0, 1) values stays in [0, 1); × 2 − 1 maps it to [-1, 1).
        return lerp(tz, a, b) * 2f - 1f;
    }

    /** Smooth 3D value noise in [-1, 1]. */
    public static float value3(float x, float y, float z, int seed) {
        int x0 = (int) Math.floor(x), y0 = (int) Math.floor(y), z0 = (int) Math.floor(z);
        float tx = fade(x - x0), ty = fade(y - y0), tz = fade(z - z0);
        float[] layer = new float[2];
        for (int k = 0; k < 2; k++) {
            int zz = z0 + k;
            float a = lerp(tx, rand(x0, y0, zz, seed), rand(x0 + 1, y0, zz, seed));
            float b = lerp(tx, rand(x0, y0 + 1, zz, seed), rand(x0 + 1, y0 + 1, zz, seed));
            layer[k] = lerp(ty, a, b);
        }
        return lerp(tz, layer[0], layer[1]) * 2f - 1f;
    }

    /** Octaves of value2, each twice the frequency and half the weight, normalised to [-1, 1]. */
    public static float fbm2(float x, float z, int seed, int octaves) {
        float sum = 0f, amp = 1f, norm = 0f;
        for (int i = 0; i < octaves; i++) {
            // Each octave shifts the seed by 131, so octaves do not share lattice values.
            sum += amp * value2(x, z, seed + i * 131);
            norm += amp;
            amp *= 0.5f;
            x *= 2f;
            z *= 2f;
        }
        // With 3 octaves, norm = 1 + 0.5 + 0.25 = 1.75. Octaves must be at least 1: with 0, sum
        // and norm are both 0 and the result is NaN.
        return sum / norm;
    }

    public static float fbm3(float x, float y, float z, int seed, int octaves) {
        float sum = 0f, amp = 1f, norm = 0f;
        for (int i = 0; i < octaves; i++) {
            sum += amp * value3(x, y, z, seed + i * 131);
            norm += amp;
            amp *= 0.5f;
            x *= 2f;
            y *= 2f;
            z *= 2f;
        }
        return sum / norm;
    }

    /** Ridged noise in [0, 1]: 1 along the zero line of value2, falling off to either side. */
    public static float ridge2(float x, float z, int seed) {
        // |value2| lies in [0, 1], so the result lies in [0, 1].
        return 1f - Math.abs(value2(x, z, seed));
    }

    private static float fade(float t) {
        return t * t * (3f - 2f * t);
    }

    private static float lerp(float t, float a, float b) {
        return a + (b - a) * t;
    }
}
