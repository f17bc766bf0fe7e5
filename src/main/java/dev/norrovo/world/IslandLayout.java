package dev.norrovo.world;

import dev.norrovo.util.Noise;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

/**
 * The archipelago, as pure data and pure functions.
 *
 * Every landform is an {@link Island}: a position, a shape, and a style. The main
 * chain is hand-authored, and beyond it a deterministic scatter of wild isles,
 * one per grid cell at most, fills the rest of the sky. Terrain is computed per
 * (x,z) column as an upper surface and a lower underside.
 */
public final class IslandLayout {
    private IslandLayout() {}

    // ---------------------------------------------------------------- vertical

    /** Top Y of the cloud layer. */
    public static final int CLOUD_TOP = 58;
    public static final int MIN_Y = 0;
    public static final int HEIGHT = 384;

    // ------------------------------------------------------------------ types

    public enum Style {
        HEARTH,
        OCHRE,
        FALLWATER,
        GLIMMER,
        NEEDLE,
        NEEDLE_BASE,
        LANTERN,
        SUMMIT,
        STEP,
        WILD_GRASS,
        WILD_OCHRE,
        WILD_CRYSTAL,
        WILD_FALLS
    }

    public record Island(String name, int cx, int cz, int top, float radius, float depth,
                         Style style, float hill, int seed) {
        /** True for authored isles, false for the wild scatter. */
        public boolean main() { return !name.startsWith("wild"); }
    }

    // -------------------------------------------------------------- authored

    public static final Island HEARTH = new Island("hearth", 0, 0, 120, 21, 40, Style.HEARTH, 3, 11);
    public static final Island OCHRE = new Island("ochre_steps", 50, -30, 126, 22, 46, Style.OCHRE, 12, 23);
    public static final Island FALLWATER = new Island("fallwater", 98, -8, 146, 19, 62, Style.FALLWATER, 4, 37);
    public static final Island GLIMMER = new Island("glimmer_hollow", 100, 62, 140, 25, 56, Style.GLIMMER, 5, 41);
    public static final Island NEEDLES = new Island("the_needles", 44, 100, 146, 14, 40, Style.NEEDLE_BASE, 2, 53);
    public static final Island NEEDLE_A = new Island("needle_a", 57, 92, 150, 6.5f, 30, Style.NEEDLE, 26, 59);
    public static final Island NEEDLE_B = new Island("needle_b", 38, 110, 150, 6f, 28, Style.NEEDLE, 34, 61);
    public static final Island NEEDLE_C = new Island("needle_c", 30, 92, 148, 5.5f, 26, Style.NEEDLE, 20, 67);
    public static final Island LANTERN = new Island("lantern_isle", -16, 114, 156, 20, 46, Style.LANTERN, 3, 71);
    public static final Island HIGHMOST = new Island("highmost", -74, 52, 196, 27, 84, Style.SUMMIT, 7, 83);

    /** The authored isles; the step trail is appended below. */
    public static final List<Island> MAIN = new ArrayList<>(List.of(
            HEARTH, OCHRE, FALLWATER, GLIMMER, NEEDLES, NEEDLE_A, NEEDLE_B, NEEDLE_C, LANTERN, HIGHMOST));

    // Trail of step islets arcing around Highmost from the Lantern side, rising to its summit.
    static {
        int n = 26;
        double startAngle = Math.atan2(LANTERN.cz() - HIGHMOST.cz(), LANTERN.cx() - HIGHMOST.cx());
        for (int i = 0; i < n; i++) {
            double a = startAngle + 0.11 + i * 0.105;
            double r = HIGHMOST.radius() + 6.5;
            int x = (int) Math.round(HIGHMOST.cx() + Math.cos(a) * r);
            int z = (int) Math.round(HIGHMOST.cz() + Math.sin(a) * r);
            // Tops rise evenly from 157 at i = 0 to one above Highmost's top (197) at i = 25.
            int top = 157 + Math.round(i * (HIGHMOST.top() + 1 - 157) / (float) (n - 1));
            // depth cycles 5, 6, 7 so neighbouring steps have different underside lengths.
            MAIN.add(new Island("step_" + i, x, z, top, 2.2f, 5 + i % 3, Style.STEP, 0, 100 + i));
        }
    }

    // ---------------------------------------------------------------- bridges

    public record Bridge(int x0, int y0, int z0, int x1, int y1, int z1, int seed, boolean broken) {}

    public static final List<Bridge> BRIDGES = new ArrayList<>();

    /**
     * Ends sit at 72% of each radius along the centre line, inside both rims; extraA and extraB
     * are not used here.
     */
    private static void bridge(Island a, Island b, float extraA, float extraB, int seed, boolean broken) {
        double dx = b.cx() - a.cx(), dz = b.cz() - a.cz();
        // Two islands with the same centre give len 0 and NaN ends.
        double len = Math.sqrt(dx * dx + dz * dz);
        double ux = dx / len, uz = dz / len;
        int x0 = (int) Math.round(a.cx() + ux * a.radius() * 0.72);
        int z0 = (int) Math.round(a.cz() + uz * a.radius() * 0.72);
        int x1 = (int) Math.round(b.cx() - ux * b.radius() * 0.72);
        int z1 = (int) Math.round(b.cz() - uz * b.radius() * 0.72);
        // Deck ends snap to the surface height at each endpoint.
        int y0 = surfaceY(a, x0, z0);
        int y1 = surfaceY(b, x1, z1);
        BRIDGES.add(new Bridge(x0, y0, z0, x1, y1, z1, seed, broken));
    }

    static {
        // Links along the main chain; some are broken in the middle.
        bridge(HEARTH, OCHRE, 0, 0, 1, false);
        bridge(OCHRE, FALLWATER, 12, 0, 2, true);
        bridge(FALLWATER, GLIMMER, 0, 0, 3, false);
        bridge(GLIMMER, NEEDLES, 0, 0, 4, true);
        bridge(NEEDLES, LANTERN, 0, 0, 5, false);
        // Hop between two needles
        bridge(NEEDLE_A, NEEDLE_B, NEEDLE_A.hill() - 2, NEEDLE_B.hill() - 6, 6, false);
    }

    // ---------------------------------------------------------------- cascades

    public record Cascade(int x, int z, int top) {}

    public static final List<Cascade> CASCADES = new ArrayList<>();

    private static void addFall(Island is, double angle, int width) {
        double ux = Math.cos(angle), uz = Math.sin(angle);
        double tx = -uz, tz = ux;
        // Covers width columns across the flow; width 3 gives offsets -1, 0, 1 and width 4 gives
        // -2..1.
        for (int w = -width / 2; w < width - width / 2; w++) {
            // Walk outward from mid-radius to the first column outside the surface.
            double r = is.radius() * 0.5;
            // Stops at 1.6 x radius, past the 1.4 cut-off in column(), so any column found there
            // is off the island; a strip that never leaves the surface adds no cascade.
            while (r < is.radius() * 1.6) {
                int x = (int) Math.floor(is.cx() + ux * r + tx * w);
                int z = (int) Math.floor(is.cz() + uz * r + tz * w);
                if (column(is, x, z) == NONE) {
                    int px = (int) Math.floor(is.cx() + ux * (r - 1) + tx * w);
                    int pz = (int) Math.floor(is.cz() + uz * (r - 1) + tz * w);
                    long c = column(is, px, pz);
                    // The fall starts at the top of the last land column half a block inward, or
                    // the island base top if that is also empty.
                    int top = c == NONE ? is.top() : top(c);
                    CASCADES.add(new Cascade(x, z, top));
                    break;
                }
                r += 0.5;
            }
        }
    }

    static {
        // Waterfalls off island edges: island, direction angle, width.
        addFall(FALLWATER, -1.45, 4);
        addFall(FALLWATER, 2.6, 2);
        addFall(HEARTH, 2.3, 1);
        addFall(OCHRE, -2.0, 2);
        addFall(GLIMMER, 0.6, 3);
        addFall(LANTERN, 1.2, 1);
        addFall(HIGHMOST, -0.4, 3);
        addFall(HIGHMOST, 2.2, 2);
    }

    // ---------------------------------------------------------------- points

    /** Marks "no column"; otherwise columns pack (top << 32) | bottom, bottom ≤ top - 2. */
    public static final long NONE = Long.MIN_VALUE;

    public static int top(long packed) { return (int) (packed >> 32); }
    public static int bottom(long packed) { return (int) packed; }
    private static long pack(int top, int bottom) {
        // Bottom is masked to 32 bits so a negative bottom does not sign-extend over the top half.
        return ((long) top << 32) | (bottom & 0xFFFFFFFFL);
    }

    /** Ragged rim radius of an island in the direction of (x,z). */
    public static float rimRadius(Island is, int x, int z) {
        float ang = (float) Math.atan2(z - is.cz(), x - is.cx());
        int s = is.seed();
        float wobble = 1f
                + 0.15f * (float) Math.sin(3 * ang + s)
                + 0.09f * (float) Math.sin(5 * ang + s * 1.7f)
                + 0.05f * (float) Math.sin(9 * ang + s * 2.3f)
                + 0.10f * Noise.value2(x * 0.08f, z * 0.08f, s + 1);
        if (is.style() == Style.STEP || is.style() == Style.NEEDLE) {
            // Steps and needles drop the angular lobes and use a small noise wobble only, staying
            // nearly round.
            wobble = 1f + 0.12f * Noise.value2(x * 0.3f, z * 0.3f, s);
        }
        return is.radius() * wobble;
    }

    /** Terrain of one landform at (x,z). NONE if no surface here. */
    public static long column(Island is, int x, int z) {
        float dx = x + 0.5f - is.cx(), dz = z + 0.5f - is.cz();
        float d2 = dx * dx + dz * dz;
        float maxR = is.radius() * 1.4f;
        // Cheap squared-distance reject; the rim wobble is assumed to stay below 1.4 x radius.
        if (d2 > maxR * maxR) return NONE;
        float d = (float) Math.sqrt(d2);

        float rim = rimRadius(is, x, z);
        // Rim-relative distance; the wobble makes each direction's edge differ.
        float t = d / rim; // 0 center → 1 rim
        if (t >= 1f) return NONE;

        int s = is.seed();
        float hillNoise = 0.55f + 0.45f * Noise.fbm2(x * 0.045f, z * 0.045f, s + 7, 3);

        float topF = switch (is.style()) {
            case OCHRE -> {
                // Rises toward the +x/+z side
                float along = (dx * 0.8f + dz * 0.6f) / is.radius();
                float raw = is.hill() * (0.5f + 0.5f * along) * (1f - 0.35f * t * t);
                // Quantize into 3-block terraces
                float stepped = Math.round(raw / 3f) * 3f;
                yield is.top() + Math.max(0, stepped);
            }
            case FALLWATER -> {
                // Hill plus a tall off-center spire
                float fall = is.hill() * (1f - t * t) * hillNoise;
                float sx = dx + 3f, sz = dz + 7f;
                // Spire centre sits at (-3, -7) from the island centre and fades to nothing 11
                // blocks out.
                float spire = Math.max(0, 1f - (float) Math.sqrt(sx * sx + sz * sz) / 11f);
                yield is.top() + fall + 26f * (float) Math.pow(spire, 0.7f);
            }
            case NEEDLE -> {
                float shaft = is.hill() * (float) Math.pow(1 - t, 0.9f);
                yield is.top() + shaft + 2f * Noise.value2(x * 0.4f, z * 0.4f, s);
            }
            case SUMMIT -> is.top() + is.hill() * (1f - t * t * t) * hillNoise;
            case STEP -> is.top();
            default -> is.top() + is.hill() * (1f - t * t) * hillNoise;
        };

        // Lower the surface near the rim
        if (t > 0.82f && is.style() != Style.STEP && is.style() != Style.NEEDLE) {
            // The last 18% of the rim drops linearly by up to 2.2 blocks.
            topF -= ((t - 0.82f) / 0.18f) * 2.2f;
        }
        int top = Math.round(topF);

        // Underside: a lens, with hanging spires where ridge noise bites
        float under = is.depth() * (float) Math.pow(1 - t, 0.62f);
        float spikes = is.depth() * 0.42f
                * (float) Math.pow(Noise.ridge2(x * 0.12f, z * 0.12f, s + 3), 4)
                * (1 - t);
        float rough = 2.5f * Noise.value2(x * 0.22f, z * 0.22f, s + 5);
        int bottom = Math.round(is.top() - 3 - under - spikes + rough);
        // Step islets use a shallow linear underside that ignores ridge spikes.
        if (is.style() == Style.STEP) bottom = Math.round(is.top() - 1 - is.depth() * (1 - t) + rough * 0.5f);
        // Guarantee ≥2 blocks of land so nothing pinches out at the rim
        if (bottom > top - 2) bottom = top - 2;
        return pack(top, bottom);
    }

    /** Top Y of the surface, or the island's base top if (x,z) is off it. */
    public static int surfaceY(Island is, int x, int z) {
        long c = column(is, x, z);
        // Falls back to the base top, so bridge ends never read a missing column.
        return c == NONE ? is.top() : top(c);
    }

    // ------------------------------------------------------------- wild scatter

    public static final int CELL = 76;
    /**
     * Concurrent, so chunk generation threads can share the cache; a race only recomputes the same
     * deterministic value.
     */
    private static final Map<Long, Island> WILD = new ConcurrentHashMap<>();
    /**
     * Cache marker for cells with no isle, since the map cannot hold null.
     */
    private static final Island EMPTY = new Island("empty", 0, 0, 0, 0, 0, Style.WILD_GRASS, 0, 0);

    /** Deterministic wild isle for a grid cell, or null. Cell key packs (cx, cz). */
    public static Island wildIsland(int cellX, int cellZ) {
        long key = ((long) cellX << 32) | (cellZ & 0xFFFFFFFFL);
        Island cached = WILD.get(key);
        // Every result, empty or not, comes from hashes of the cell coordinates alone, so it is
        // the same on every run.
        if (cached != null) return cached == EMPTY ? null : cached;

        int seed = Noise.hash2(cellX, cellZ, 9001);
        float r0 = Noise.rand2(cellX, cellZ, 1);
        // About 22% of cells are left empty.
        if (r0 < 0.22f) { WILD.put(key, EMPTY); return null; }

        // Cell plus jitter, keeping clear of the whale loop area
        int cx = cellX * CELL + 12 + (int) (Noise.rand2(cellX, cellZ, 2) * (CELL - 24));
        int cz = cellZ * CELL + 12 + (int) (Noise.rand2(cellX, cellZ, 3) * (CELL - 24));
        double ddx = cx - WHALE_LOOP_CENTER.x, ddz = cz - WHALE_LOOP_CENTER.z;
        // Cells whose centre lies within 205 blocks of the whale loop stay empty.
        if (ddx * ddx + ddz * ddz < 205 * 205) { WILD.put(key, EMPTY); return null; }

        float size = Noise.rand2(cellX, cellZ, 4);
        // Squaring skews sizes small: radius runs 6 to 30, and size 0.5 gives 12.
        float radius = 6f + size * size * 24f; // mostly small, some large
        // Tops fall between 96 and 235.
        int top = 96 + (int) (Noise.rand2(cellX, cellZ, 5) * 140);
        float depth = radius * (1.4f + Noise.rand2(cellX, cellZ, 6) * 1.6f);

        float pick = Noise.rand2(cellX, cellZ, 7);
        Style style = pick < 0.45f ? Style.WILD_GRASS
                : pick < 0.72f ? Style.WILD_OCHRE
                : pick < 0.86f ? Style.WILD_FALLS : Style.WILD_CRYSTAL;

        Island isle = new Island("wild_" + cellX + "_" + cellZ, cx, cz, top, radius, depth,
                style, 2f + size * 6f, seed & 0x7FFFFFFF);
        WILD.put(key, isle);
        return isle;
    }

    // ------------------------------------------------------------------ places

    /** Where entities appear on entering the dimension. */
    public static final BlockPos ARRIVAL = new BlockPos(3, 121, 5);
    public static final float ARRIVAL_YAW = -120f;
    public static final BlockPos RETURN_PORTAL_ORIGIN = new BlockPos(-8, 121, -7);
    public static final BlockPos SHRINE = new BlockPos(6, 121, -9);
    public static final BlockPos BELL = new BlockPos(-74, 205, 52);
    public static final BlockPos HEART_CHEST = new BlockPos(100, 127, 62);
    public static final BlockPos FALLS_VAULT = new BlockPos(98, 137, -25);

    public static final Vec3 WHALE_LOOP_CENTER = new Vec3(18, 0, 48);
    public static final double WHALE_LOOP_RADIUS = 150;
    public static final double WHALE_ALTITUDE = 214;

    public static final Vec3 SUN_AZIMUTH = new Vec3(0.92, 0, 0.39).normalize();

    // ------------------------------------------------------------------ queries

    public static List<Island> islandsNear(int minX, int minZ, int maxX, int maxZ) {
        List<Island> out = new ArrayList<>(4);
        for (Island is : MAIN) {
            // 1.4 x radius + 1 matches the largest column column() can return.
            float r = is.radius() * 1.4f + 1;
            if (is.cx() + r >= minX && is.cx() - r <= maxX
                    && is.cz() + r >= minZ && is.cz() - r <= maxZ) out.add(is);
        }
        // 40 blocks of cell padding, so the loop also visits cells whose centre lies in a
        // neighbouring cell but whose isle reaches into the box.
        int c0x = Math.floorDiv(minX - 40, CELL), c1x = Math.floorDiv(maxX + 40, CELL);
        int c0z = Math.floorDiv(minZ - 40, CELL), c1z = Math.floorDiv(maxZ + 40, CELL);
        for (int cx = c0x; cx <= c1x; cx++) {
            for (int cz = c0z; cz <= c1z; cz++) {
                Island is = wildIsland(cx, cz);
                if (is == null) continue;
                float r = is.radius() * 1.4f + 1;
                if (is.cx() + r >= minX && is.cx() - r <= maxX
                        && is.cz() + r >= minZ && is.cz() - r <= maxZ) out.add(is);
            }
        }
        return out;
    }

    /** Highest surface Y at (x,z) across all landforms, or -1. */
    public static int groundAt(int x, int z) {
        // -1 when no island has a surface at this column.
        int best = -1;
        for (Island is : islandsNear(x, z, x, z)) {
            long c = column(is, x, z);
            if (c != NONE) best = Math.max(best, top(c));
        }
        return best;
    }
}
