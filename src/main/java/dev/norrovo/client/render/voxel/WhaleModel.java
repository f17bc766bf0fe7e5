package dev.norrovo.client.render.voxel;

import dev.norrovo.entity.WhaleBody;
import dev.norrovo.util.Noise;

/**
 * Voxel meshes for the whale: body, both fins, flukes and the saddle pad. The body and spike
 * shapes come from {@link WhaleBody}, and the body grid also supplies a corrupted material and a
 * per-voxel threshold driven by the corruption field around the parasite root.
 */
public final class WhaleModel {
    public static VoxelMesh body;
    public static VoxelMesh finLeft;
    public static VoxelMesh finRight;
    public static VoxelMesh flukes;
    public static VoxelMesh saddle;

    private WhaleModel() {
    }

    public static void build() {
        // Frees any meshes from an earlier build first, so calling build again does not leak the
        // old ones.
        close();
        // The bounds pass to VoxelMesh.build as min x, y, z then max x, y, z, with the body
        // spanning x from -26 to 27.
        body = VoxelMesh.build("whale body", new BodyGrid(), -26, -10, -10, 27, 11, 11, 1f, 0f, 0f, 0f);
        finLeft = VoxelMesh.build("whale fin L", new FinGrid(1), -4, -22, -2, 4, 2, 3, 1f, 0f, 0f, 0f);
        // The right fin mirrors the left: its z range is shifted by one and FinGrid gets side -1,
        // so the striped face lands on the other side.
        finRight = VoxelMesh.build("whale fin R", new FinGrid(-1), -4, -22, -3, 4, 2, 2, 1f, 0f, 0f, 0f);
        flukes = VoxelMesh.build("whale flukes", new FlukeGrid(), -9, -2, -13, 2, 3, 14, 1f, 0f, 0f, 0f);
        saddle = VoxelMesh.build("whale saddle", (x, y, z) -> {
            // A small 3x3 pad with a raised edge along x = -1.
            if (y == 0 && Math.abs(x) <= 1 && Math.abs(z) <= 1) return Mats.SADDLE;
            if (y == 1 && x == -1 && Math.abs(z) <= 1) return Mats.SADDLE;
            return 0;
        }, -2, 0, -2, 3, 2, 3, 1f, 0f, 0f, 0f);
    }

    /**
     * Can be called before build or twice in a row; null meshes are skipped and every field ends
     * up null.
     */
    public static void close() {
        for (VoxelMesh m : new VoxelMesh[]{body, finLeft, finRight, flukes, saddle}) {
            if (m != null) m.close();
        }
        body = finLeft = finRight = flukes = saddle = null;
    }

    /** Noisy distance-like corruption field around the parasite root: smaller means closer. */
    private static float rot(float x, float y, float z) {
        float dx = x - (float) WhaleBody.PARASITE_ROOT.x;
        float top = y - WhaleBody.centerY(x);
        // Scaling x and z by 0.6 and 0.8 before the square root stretches the field along the
        // body. Height above the body centre line is subtracted, so voxels on the back read as
        // closer to the root than voxels below it.
        float d = (float) Math.sqrt(dx * dx * 0.6f + z * z * 0.8f) - Math.max(0f, top) * 0.4f;
        float n = Noise.fbm3(x * 0.15f, y * 0.15f, z * 0.15f, 911, 3);
        // The noise shifts the field by up to about six units per unit of noise, which breaks up
        // the contour so the corruption edge is ragged instead of a smooth ellipsoid.
        return d - n * 6f;
    }

    static final class BodyGrid implements VoxelMesh.Grid {
        @Override
        public int material(int x, int y, int z) {
            // Samples at the voxel centre, so a voxel counts as inside only if its middle is
            // within the body.
            float cx = x + 0.5f, cy = y + 0.5f, cz = z + 0.5f;
            if (WhaleBody.inside(cx, cy, cz)) return healthy(cx, cy, cz, x, y, z);
            if (spike(cx, cy, cz)) return Mats.ONLY_WHEN_ROTTEN;
            return 0;
        }

        // Back spikes as {x, side (-1 or 1), height}; each tapers upward and leans outward.
        private static final float[][] SPIKES = {
                {-10f, -1f, 4f}, {-6.5f, 1f, 5f}, {-1.5f, -1f, 3f},
                {1.5f, 1f, 4f}, {8.5f, -1f, 5f}, {11.5f, 1f, 3f}, {14f, -1f, 4f},
        };

        private boolean spike(float cx, float cy, float cz) {
            for (int i = 0; i < SPIKES.length; i++) {
                float sx = SPIKES[i][0];
                float side = SPIKES[i][1];
                float sz = side * WhaleBody.halfWidth(sx) * 0.74f;
                float base = WhaleBody.backTop(sx, sz);
                // A NaN back height means there is no back surface at that spike's x, so the spike
                // is skipped.
                if (Float.isNaN(base)) continue;
                float h = SPIKES[i][2];
                float t = (cy - base) / h;
                // Letting t run down to -0.2 sinks each spike's base a little into the hide, so no
                // gap shows where the curved back falls away.
                if (t < -0.2f || t > 1f) continue;
                float lean = side * 0.4f * t * h;
                // The radius shrinks from 1.55 at the base (t = 0) to 0.25 at the tip (t = 1).
                float r = 1.3f * (1f - t) + 0.25f;
                if ((cx - sx) * (cx - sx) + (cz - sz - lean) * (cz - sz - lean) < r * r) return true;
            }
            return false;
        }

        private int healthy(float cx, float cy, float cz, int x, int y, int z) {
            float hh = WhaleBody.halfHeight(cx);
            // Both divisors are kept at least 0.1 so a zero height or width at the ends of the
            // body does not divide by zero.
            float yr = (cy - WhaleBody.centerY(cx)) / Math.max(hh, 0.1f);
            float s = WhaleBody.s(cx);
            // side runs from 0 on the centre line to about 1 at the flank surface.
            float side = Math.abs(cz) / Math.max(WhaleBody.halfWidth(cx), 0.1f);
            // Eye and the ring around it, on either flank near x = 17.5.
            if (Math.abs(cx - 17.5f) < 1.1f && Math.abs(yr + 0.12f) < 0.16f && side > 0.8f) return Mats.EYE_CYAN;
            if (Math.abs(cx - 17.5f) < 1.8f && Math.abs(yr + 0.12f) < 0.26f && side > 0.82f) return Mats.HIDE_DARK;
            // Slanted line along the front of the head.
            if (s > 0.74f && Math.abs(yr - (-0.3f + (s - 0.74f) * 0.9f)) < 0.07f && side > 0.6f) return Mats.MOUTH;
            // Underside, then a dotted band on the lower flanks.
            if (yr < -0.42f) return (z & 1) == 0 && s > 0.3f ? Mats.BELLY_GROOVE : Mats.BELLY;
            if (yr < -0.12f && yr > -0.42f && side > 0.55f && s > 0.22f && s < 0.82f) {
                if (Math.floorMod(x, 3) == 0 && Math.floorMod(y, 2) == 0) return Mats.GLOW_SPOT;
                return Mats.BELLY;
            }
            if (yr < -0.12f) return Mats.HIDE_MID;
            // Moss patches on top of the back, scattered speckles toward the head.
            float moss = Noise.fbm2(cx * 0.12f, cz * 0.12f, 77, 3);
            if (yr > 0.55f && moss > 0.25f) return Mats.MOSS;
            if (s > 0.8f && yr > 0.2f && Noise.rand(x, y, z, 5) < 0.12f) return Mats.BARNACLE;
            return yr > 0.45f ? Mats.HIDE_DARK : Mats.HIDE_MID;
        }

        @Override
        public int corrupted(int x, int y, int z) {
            float cx = x + 0.5f, cy = y + 0.5f, cz = z + 0.5f;
            if (!WhaleBody.inside(cx, cy, cz)) {
                // Spikes get their own corrupted material.
                return spike(cx, cy, cz) ? Mats.CRYSTAL : 0;
            }
            float r = rot(cx, cy, cz);
            float yr = (cy - WhaleBody.centerY(cx)) / Math.max(WhaleBody.halfHeight(cx), 0.1f);
            // Dense growth is limited to the upper part of the body near the root, with a quarter
            // of those voxels as CORRUPT_VEIN.
            if (r < 1.5f && yr > -0.1f) { // dense growth right at the root
                return Noise.rand(x, y, z, 3) < 0.25f ? Mats.CORRUPT_VEIN : Mats.CORRUPT_DARK;
            }
            float vein = Math.abs(Noise.value3(cx * 0.18f, cy * 0.25f, cz * 0.18f, 41));
            // Veins follow the thin band where the 3D noise is near zero, and they reach much
            // farther from the root than the other growth.
            if (r < 13f && vein < 0.05f) return Mats.CORRUPT_VEIN; // veins spreading through the hide
            if (r < 6f && yr > -0.25f && Noise.rand(x, y, z, 9) < 0.45f) return Mats.CORRUPT_DARK;
            return 0;
        }

        @Override
        public float threshold(int x, int y, int z) {
            // Voxels closer to the parasite root get a higher threshold, clamped to [0.02, 0.98].
            float r = rot(x + 0.5f, y + 0.5f, z + 0.5f);
            // For example, r = -4 gives 0.95, r = 8 gives 0.45, and any r beyond about 18.3 is
            // clamped to 0.02.
            return Math.max(0.02f, Math.min(0.98f, 0.95f - (r + 4f) / 24f));
        }
    }

    static final class FinGrid implements VoxelMesh.Grid {
        private final int side;

        FinGrid(int side) {
            this.side = side;
        }

        @Override
        public int material(int x, int y, int z) {
            // y runs from 0 at the root to -20 at the tip; t is the fraction along the fin.
            float t = -y / 20f;
            if (t < 0f || t > 1f) return 0;
            // Every third row along the fin gets 0.6 extra half-width, which makes a ridged
            // outline.
            float half = 3.2f * (1f - t * 0.75f) + (Math.floorMod(-y, 3) == 0 ? 0.6f : 0f);
            float thick = 1.2f * (1f - t * 0.5f);
            float cx = x + 0.5f, cz = z + 0.5f;
            // The sweep grows with the square of t, so the fin curves back more toward the tip, by
            // up to 3 at t = 1.
            float sweep = t * t * 3f;
            if (Math.abs(cx + sweep) > half || Math.abs(cz) > thick) return 0;
            boolean edge = cx + sweep > half - 1.1f;
            if (edge) return Mats.FIN_EDGE;
            // side chooses which face gets the striped material, and every fifth row gets
            // GLOW_SPOT.
            if (cz * side > 0f) return Math.floorMod(y, 5) == 0 ? Mats.GLOW_SPOT : Mats.HIDE_MID;
            return Mats.BELLY;
        }
    }

    static final class FlukeGrid implements VoxelMesh.Grid {
        @Override
        public int material(int x, int y, int z) {
            float cx = x + 0.5f, cy = y + 0.5f, cz = z + 0.5f;
            float az = Math.abs(cz);
            if (az > 12.5f) return 0;
            float lead = -az * 0.45f;
            // Within 1.5 of the centre line the trailing edge moves out by 2, which adds a stub
            // where the flukes meet the tail.
            float trail = -6.5f + az * 0.1f - (az < 1.5f ? 2f : 0f);
            // The leading edge runs back with |z| and the trailing edge runs forward, so the
            // flukes narrow toward the tips.
            if (cx > lead + 1.5f || cx < trail - az * 0.2f) return 0;
            float thick = 1f - az / 25f;
            if (Math.abs(cy) > thick) return 0;
            // Past 10.8 out of the 12.5 span, the tips use the edge material FIN_EDGE.
            if (az > 10.8f) return Mats.FIN_EDGE;
            return cy > 0f ? Mats.HIDE_DARK : Mats.BELLY;
        }
    }
}
