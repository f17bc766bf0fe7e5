package dev.norrovo.world;

import dev.norrovo.block.DuskPortalBlock;
import dev.norrovo.registry.DuskBlocks;
import dev.norrovo.util.Noise;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Half;

/**
 * The fixed landmarks of the islands: their positions, their chest spots, and the builders that place
 * them into a {@link Sink} one 16×16 area at a time.
 */
public final class Ruins {
    private Ruins() {}

    // ---- chest spots -----------------------------------------------------------------------

    /** A chest position with its facing and loot table name. */
    public record ChestSpot(int x, int y, int z, Direction facing, String loot) {}

    public static final List<ChestSpot> CHESTS = new ArrayList<>();

    // ---- layout ------------------------------------------------------------------------------

    /** Base of the return portal frame. */
    public static final BlockPos PORTAL_BASE;

    /** Arrival point beside the return portal. */
    public static final BlockPos ARRIVAL;

    /** The small shrine ruin. */
    public static final BlockPos SHRINE;

    /** The temple on the highest island. */
    public static final BlockPos TEMPLE;

    /** The bell, one block above the temple floor. */
    public static final BlockPos BELL;

    /** The heart chamber deep under the glimmer island. */
    public static final BlockPos HEART;

    /** The vault beside the main cascade. */
    public static final BlockPos VAULT;

    /** The lookout platform on top of needle B. */
    public static final BlockPos LOOKOUT;

    /** Houses on the lantern island. */
    public static final List<int[]> HOUSES = new ArrayList<>(); // {x, z, rot}

    /** Z of the far end of the temple pier. */
    public static final int PIER_END;

    static {
        // Return portal, its ground taken from the highest column under the frame footprint.
        int px = -9, pz = -8, g = maxGround(IslandLayout.HEARTH, px - 1, pz - 1, px + 4, pz + 1);
        PORTAL_BASE = new BlockPos(px, g, pz);
        ARRIVAL = new BlockPos(-7, g + 1, pz + 3);

        // Shrine.
        int sx = 7, sz = -9, sg = maxGround(IslandLayout.HEARTH, sx - 3, sz - 3, sx + 3, sz + 3);
        SHRINE = new BlockPos(sx, sg, sz);
        CHESTS.add(new ChestSpot(sx, SHRINE.getY() + 1, sz - 1, Direction.SOUTH, "shrine"));

        // Temple on the highest island's top, its pier running south.
        int tx = IslandLayout.HIGHMOST.cx(), tz = IslandLayout.HIGHMOST.cz();
        // The +1 lifts the temple floor one block above the highest ground under its 13×13
        // footprint, so fillDown always has a column to fill beneath it.
        int tg = maxGround(IslandLayout.HIGHMOST, tx - 6, tz - 6, tx + 6, tz + 6) + 1;
        TEMPLE = new BlockPos(tx, tg, tz);
        BELL = new BlockPos(tx, tg + 1, tz);
        // Chest sits in the room under the temple floor: tg-4 lies between the room's floor (tg-5)
        // and ceiling (tg-2), and x tx+2 is the inside face of its east wall.
        CHESTS.add(new ChestSpot(tx + 2, tg - 4, tz, Direction.WEST, "summit_vault"));
        PIER_END = tz + 36;

        // Heart chamber below the glimmer island's top.
        var gl = IslandLayout.GLIMMER;
        int hx = gl.cx(), hz = gl.cz();
        // Fifteen below the island top, then three more; the chest below sits on the chamber's
        // floor at HEART itself.
        HEART = new BlockPos(hx, gl.top() - 15 - 3, hz);
        CHESTS.add(new ChestSpot(HEART.getX(), HEART.getY(), HEART.getZ(), Direction.EAST, "glimmer_heart"));

        // Vault below the top of the second cascade.
        var fall = IslandLayout.CASCADES.get(1);
        int vx = fall.x(), vz = fall.z() + 4;
        VAULT = new BlockPos(vx, fall.top() - 7, vz);
        // Placed at y-1 on the vault floor, one block inside its south wall (the room spans z0-2
        // to z0+3).
        CHESTS.add(new ChestSpot(vx, VAULT.getY() - 1, vz + 1, Direction.NORTH, "falls_vault"));

        // Lookout on top of needle B.
        var nb = IslandLayout.NEEDLE_B;
        LOOKOUT = new BlockPos(nb.cx(), IslandLayout.surfaceY(nb, nb.cx(), nb.cz()) + 1, nb.cz());
        CHESTS.add(new ChestSpot(LOOKOUT.getX() + 1, LOOKOUT.getY(), LOOKOUT.getZ(), Direction.WEST, "lookout"));

        // Three houses on the lantern island, a chest in each.
        var li = IslandLayout.LANTERN;
        HOUSES.add(new int[] {li.cx() - 8, li.cz() - 4, 0});
        HOUSES.add(new int[] {li.cx() + 6, li.cz() - 7, 1});
        HOUSES.add(new int[] {li.cx() + 2, li.cz() + 8, 2});
        for (int[] h : HOUSES) {
            int hg = maxGround(li, h[0] - 2, h[1] - 2, h[0] + 2, h[1] + 2);
            // One block in from the house centre on both axes, at floor height plus one, matching
            // the ground house() computes from the same 5×5 footprint.
            CHESTS.add(new ChestSpot(h[0] + 1, hg + 1, h[1] + 1, Direction.WEST, "lantern_house"));
        }
    }

    /**
     * Starts from the island's top, so the result is never below it even when every column in the
     * box is outside the island.
     */
    private static int maxGround(IslandLayout.Island is, int x0, int z0, int x1, int z1) {
        int best = is.top();
        for (int x = x0; x <= x1; x++) for (int z = z0; z <= z1; z++) {
            long c = IslandLayout.column(is, x, z);
            // IslandLayout.NONE is the marker for a column that does not belong to the island; such
            // columns are skipped.
            if (c != IslandLayout.NONE) best = Math.max(best, IslandLayout.top(c));
        }
        return best;
    }

    /** Whether a column lies in the cleared area around a landmark. */
    public static boolean keepClear(int x, int z) {
        // The portal frame spans bx to bx+3, so its centre is taken as bx+1 rather than the base
        // corner.
        if (Math.abs(x - PORTAL_BASE.getX() - 1) < 6 && Math.abs(z - PORTAL_BASE.getZ()) < 6) return true;
        if (Math.abs(x - SHRINE.getX()) < 5 && Math.abs(z - SHRINE.getZ()) < 5) return true;
        if (Math.abs(x - TEMPLE.getX()) < 10 && Math.abs(z - TEMPLE.getZ()) < 10) return true;
        for (int[] h : HOUSES) if (Math.abs(x - h[0]) < 5 && Math.abs(z - h[1]) < 5) return true;
        return Math.abs(x - ARRIVAL.getX()) < 3 && Math.abs(z - ARRIVAL.getZ()) < 3;
    }

    // ---- chest lookups -----------------------------------------------------------------------

    /** Chest spots inside the 16×16 area starting at minX, minZ. */
    public static List<ChestSpot> chestsIn(int minX, int minZ) {
        List<ChestSpot> out = new ArrayList<>();
        for (ChestSpot c : CHESTS) {
            // The bounds are half-open, so a chest on x = minX+16 belongs to the next area and is
            // never reported twice.
            if (c.x() >= minX && c.x() < minX + 16 && c.z() >= minZ && c.z() < minZ + 16) out.add(c);
        }
        return out;
    }

    // ---- builders -------------------------------------------------------------------------

    private static BlockState s(Block b) { return b.defaultBlockState(); }

    /**
     * True when the square of radius r around (x, z) overlaps the area minX..minX+15 and
     * minZ..minZ+15 inclusive. Example: minX 0, x 20, r 5 gives 25 >= 0 and 15 <= 15, so it
     * overlaps.
     */
    private static boolean near(int minX, int minZ, int x, int z, int r) {
        return x + r >= minX && x - r <= minX + 15 && z + r >= minZ && z - r <= minZ + 15;
    }

    /** Builds every landmark reaching into the 16×16 area starting at minX, minZ. */
    public static void build(Sink sink, int minX, int minZ) {
        if (near(minX, minZ, PORTAL_BASE.getX(), PORTAL_BASE.getZ(), 8)) returnPortal(sink);
        if (near(minX, minZ, SHRINE.getX(), SHRINE.getZ(), 6)) shrine(sink);
        // The pier reaches 36 blocks south of the centre, beyond the 14-block radius, so a second
        // check centred on the pier's midpoint with radius 22 catches the areas along it.
        if (near(minX, minZ, TEMPLE.getX(), TEMPLE.getZ(), 14)
                || near(minX, minZ, TEMPLE.getX(), (TEMPLE.getZ() + PIER_END) / 2, 22)) temple(sink);
        // The heart's path runs 24 blocks east, so a second check on its midpoint catches those areas.
        if (near(minX, minZ, HEART.getX(), HEART.getZ(), 6)
                || near(minX, minZ, HEART.getX() + 13, HEART.getZ(), 11)) heart(sink);
        // The vault's stairs reach ten blocks south of its centre.
        if (near(minX, minZ, VAULT.getX(), VAULT.getZ(), 10)) vault(sink);
        if (near(minX, minZ, LOOKOUT.getX(), LOOKOUT.getZ(), 5)) lookout(sink);
        for (int[] h : HOUSES) if (near(minX, minZ, h[0], h[1], 7)) house(sink, h[0], h[1], h[2]);
        // Posts check their own area with sink.contains, so they are passed the area rather than
        // tested here.
        lanternPosts(sink, minX, minZ);
    }

    /** Brick picked by noise: mossy, cracked or plain. */
    private static BlockState worn(int x, int y, int z) {
        // The noise is keyed by position, so the same block always gets the same brick variant
        // whichever area builds it.
        float r = Noise.rand(x, y, z, 404);
        return r < 0.22f ? s(DuskBlocks.MOSSY_SKYSTONE_BRICKS)
                : r < 0.4f ? s(DuskBlocks.CRACKED_SKYSTONE_BRICKS) : s(DuskBlocks.SKYSTONE_BRICKS);
    }

    /** Sets the column from y downward, at most max blocks, stopping below the top at the first solid,
     *  non-replaceable block. */
    private static void fillDown(Sink sink, int x, int y, int z, BlockState st, int max) {
        for (int k = 0; k < max; k++) {
            BlockState cur = sink.get(x, y - k, z);
            // k > 0 keeps the top block from ending the loop before anything is placed.
            if (k > 0 && !cur.isAir() && !cur.canBeReplaced()) break;
            sink.set(x, y - k, z, st);
        }
    }

    private static void clearAbove(Sink sink, int x, int y, int z, int h) {
        for (int k = 0; k < h; k++) sink.set(x, y + k, z, Blocks.AIR.defaultBlockState());
    }

    /** The return portal: a paved yard, the frame and its ornaments. */
    private static void returnPortal(Sink sink) {
        int bx = PORTAL_BASE.getX(), by = PORTAL_BASE.getY(), bz = PORTAL_BASE.getZ();

        // Paved, cleared yard, 8 by 5.
        for (int x = bx - 2; x <= bx + 5; x++) for (int z = bz - 2; z <= bz + 2; z++) {
            fillDown(sink, x, by, z, worn(x, by, z), 6);
            clearAbove(sink, x, by + 1, z, 7);
        }
        // The frame: 4 wide, 5 tall, portal blocks inside, axis X.
        BlockState frame = s(DuskBlocks.DUSKSTONE);
        BlockState portal = s(DuskBlocks.DUSK_PORTAL).setValue(DuskPortalBlock.AXIS, Direction.Axis.X);
        for (int i = 0; i < 4; i++) for (int j = 0; j < 5; j++) {
            // Only the inner 2×3 becomes portal blocks; the outer ring of the 4×5 grid is frame.
            boolean edge = i == 0 || i == 3 || j == 0 || j == 4;
            sink.set(bx + i, by + 1 + j, bz, edge ? frame : portal);
        }
        // Gilded blocks with lanterns on both sides, glimmer on the top corners.
        sink.set(bx - 1, by + 1, bz, s(DuskBlocks.GILDED_SKYSTONE));
        sink.set(bx + 4, by + 1, bz, s(DuskBlocks.GILDED_SKYSTONE));
        sink.set(bx - 1, by + 2, bz, s(DuskBlocks.SKY_LANTERN));
        sink.set(bx + 4, by + 2, bz, s(DuskBlocks.SKY_LANTERN));
        // y by+6 is one above the frame's top row (by+1 to by+5), on its outer columns.
        sink.set(bx, by + 6, bz, s(DuskBlocks.GLIMMER_CLUSTER));
        sink.set(bx + 3, by + 6, bz, s(DuskBlocks.GLIMMER_CLUSTER));
    }

    /** The shrine: a paved floor, two broken pillars, a roof fragment and a lantern. */
    private static void shrine(Sink sink) {
        int x0 = SHRINE.getX(), y0 = SHRINE.getY(), z0 = SHRINE.getZ();
        // Paved 5×5 floor, then the back corner pillars.
        for (int x = x0 - 2; x <= x0 + 2; x++) for (int z = z0 - 2; z <= z0 + 2; z++) {
            fillDown(sink, x, y0, z, worn(x, y0, z), 5);
            clearAbove(sink, x, y0 + 1, z, 6);
        }
        for (int k = 1; k <= 4; k++) {
            sink.set(x0 - 2, y0 + k, z0 - 2, worn(x0 - 2, y0 + k, z0 - 2));
            // The east pillar stops at two blocks; its cap is the slab at y0+3 set below.
            if (k < 3) sink.set(x0 + 2, y0 + k, z0 - 2, worn(x0 + 2, y0 + k, z0 - 2));
        }
        // Roof fragment on the pillars.
        sink.set(x0 - 2, y0 + 5, z0 - 2, s(DuskBlocks.GILDED_SKYSTONE));
        sink.set(x0 - 1, y0 + 5, z0 - 2, IslandChunkGenerator.slab(DuskBlocks.SKYSTONE_BRICK_SLAB, false));
        sink.set(x0, y0 + 5, z0 - 2, s(DuskBlocks.GILDED_SKYSTONE));
        sink.set(x0 + 2, y0 + 3, z0 - 2, IslandChunkGenerator.slab(DuskBlocks.SKYSTONE_BRICK_SLAB, false));
        // A loose brick, a stair step and the lantern on top.
        sink.set(x0 - 2, y0 + 1, z0 + 2, s(DuskBlocks.SKYSTONE_BRICKS));
        sink.set(x0 + 2, y0 + 1, z0 + 1, IslandChunkGenerator.stair(DuskBlocks.SKYSTONE_BRICK_STAIRS, Direction.WEST));
        sink.set(x0 - 2, y0 + 6, z0 - 2, s(DuskBlocks.SKY_LANTERN).setValue(LanternBlock.HANGING, false));
    }

    /** The temple: round floor with a pillar ring, a gilded portico with the bell, a stair descent west,
     *  the pier south and a room under the floor. */
    private static void temple(Sink sink) {
        int cx = TEMPLE.getX(), y0 = TEMPLE.getY(), cz = TEMPLE.getZ();

        // Round floor with gilded dots and a gilded dais, pillars on the ring.
        for (int x = cx - 8; x <= cx + 8; x++) for (int z = cz - 8; z <= cz + 8; z++) {
            int ddx = x - cx, ddz = z - cz;
            // 72 is 6√2 squared, so the disc just includes the ring corners at (±6, ±6).
            if (ddx * ddx + ddz * ddz > 72) continue;
            boolean ring = Math.abs(ddx) == 6 || Math.abs(ddz) == 6;
            // Java's % keeps the sign of the dividend, so negative sums such as -4 still give 0
            // and the dot pattern runs on both sides of the centre.
            BlockState floor = (ddx + ddz) % 4 == 0 ? s(DuskBlocks.GILDED_SKYSTONE) : worn(x, y0, z);
            if (ddx * ddx + ddz * ddz <= 4) floor = s(DuskBlocks.GILDED_SKYSTONE); // dais
            fillDown(sink, x, y0, z, floor, 14);
            clearAbove(sink, x, y0 + 1, z, 12);
            // Adding 6 maps the ring offsets -6..6 to 0..12, so pillars stand at -6, -2, 2 and 6
            // along each side of the square ring.
            if (ring && (ddx + 6) % 4 == 0 && (ddz + 6) % 4 == 0) {
                // A ruined pillar on the ring, varied heights.
                int h = 3 + (Noise.hash2(x, z, 77) & 7);
                for (int k = 1; k <= h; k++) sink.set(x, y0 + k, z,
                        k == h ? s(DuskBlocks.CRACKED_SKYSTONE_BRICKS) : s(DuskBlocks.PALE_STRATA));
                if (h > 7) sink.set(x, y0 + h + 1, z, s(DuskBlocks.GILDED_SKYSTONE));
            }
        }
        // The portico: two gilded columns, a lintel and upside-down stairs under it.
        for (int k = 1; k <= 5; k++) {
            sink.set(cx - 2, y0 + k, cz, s(DuskBlocks.GILDED_SKYSTONE));
            sink.set(cx + 2, y0 + k, cz, s(DuskBlocks.GILDED_SKYSTONE));
        }
        for (int x = cx - 2; x <= cx + 2; x++) sink.set(x, y0 + 6, cz, s(DuskBlocks.GILDED_SKYSTONE));
        sink.set(cx - 1, y0 + 5, cz, IslandChunkGenerator.stair(DuskBlocks.SKYSTONE_BRICK_STAIRS, Direction.EAST)
                .setValue(StairBlock.HALF, Half.TOP));
        sink.set(cx + 1, y0 + 5, cz, IslandChunkGenerator.stair(DuskBlocks.SKYSTONE_BRICK_STAIRS, Direction.WEST)
                .setValue(StairBlock.HALF, Half.TOP));
        // The bell in the middle, lanterns on the columns.
        sink.set(cx, y0 + 1, cz, s(DuskBlocks.WHALE_BELL));
        sink.set(cx - 2, y0 + 7, cz, s(DuskBlocks.SKY_LANTERN));
        sink.set(cx + 2, y0 + 7, cz, s(DuskBlocks.SKY_LANTERN));

        // Stair descent west: 9 steps, 5 wide, filled below.
        for (int k = 0; k < 9; k++) {
            for (int w = -2; w <= 2; w++) {
                // Each step moves one block west and one down, starting nine west of the centre,
                // just outside the floor disc's edge at eight.
                int x = cx - 9 - k, z = cz + w, y = y0 - k;
                sink.set(x, y, z, IslandChunkGenerator.stair(DuskBlocks.SKYSTONE_BRICK_STAIRS, Direction.EAST));
                fillDown(sink, x, y - 1, z, s(DuskBlocks.SKYSTONE_BRICKS), 6);
                clearAbove(sink, x, y + 1, z, 4);
            }
        }

        // The pier: 3 wide, south to PIER_END, with posts, fences, vines and lanterns at the end.
        for (int z = cz + 8; z <= PIER_END; z++) {
            for (int w = -1; w <= 1; w++) {
                int x = cx + w;
                sink.set(x, y0, z, ((z * 7 + w) % 5 == 0) ? s(DuskBlocks.GILDED_SKYSTONE) : worn(x, y0, z));
                clearAbove(sink, x, y0 + 1, z, 4);
                // Slabs hang under only the far part of the pier (past cz+27), every third z.
                if (z > cz + 27 && z % 3 == 0) sink.set(x, y0 - 1, z, IslandChunkGenerator.slab(DuskBlocks.SKYSTONE_BRICK_SLAB, true));
            }
            if (z % 4 == 0 || z == PIER_END) {
                sink.set(cx - 2, y0, z, s(DuskBlocks.SKYSTONE_BRICKS));
                sink.set(cx + 2, y0, z, s(DuskBlocks.SKYSTONE_BRICKS));
                sink.set(cx - 2, y0 + 1, z, s(DuskBlocks.SKYWOOD_FENCE));
                sink.set(cx + 2, y0 + 1, z, s(DuskBlocks.SKYWOOD_FENCE));
                // Vines hang under the west post only, 3 to 5 blocks, and only into air so they
                // never replace terrain.
                for (int k = 1; k <= 3 + (z % 3); k++)
                    if (sink.get(cx - 2, y0 - k, z).isAir()) sink.set(cx - 2, y0 - k, z, s(DuskBlocks.SKY_VINES));
            }
        }
        sink.set(cx - 2, y0 + 2, PIER_END, s(DuskBlocks.SKY_LANTERN));
        sink.set(cx + 2, y0 + 2, PIER_END, s(DuskBlocks.SKY_LANTERN));

        // Walled 6×5×4 room under the floor with a hanging lantern.
        for (int x = cx - 2; x <= cx + 3; x++) for (int z = cz - 2; z <= cz + 2; z++) {
            for (int y = y0 - 5; y <= y0 - 2; y++) {
                boolean wall = x == cx - 2 || x == cx + 3 || z == cz - 2 || z == cz + 2
                        || y == y0 - 5 || y == y0 - 2;
                sink.set(x, y, z, wall ? worn(x, y, z) : Blocks.AIR.defaultBlockState());
            }
        }
        sink.set(cx - 1, y0 - 3, cz - 1, s(DuskBlocks.SKY_LANTERN).setValue(LanternBlock.HANGING, true));
        // Stairs beside the room, rising east from its floor to the surface, and an opening in its
        // east wall.
        for (int k = 0; k < 4; k++) {
            int x = cx + 4 + k, y = y0 - 4 + k;
            sink.set(x, y, cz + 1, IslandChunkGenerator.stair(DuskBlocks.SKYSTONE_BRICK_STAIRS, Direction.EAST));
            clearAbove(sink, x, y + 1, cz + 1, 3);
        }
        // Removes the east wall cells at cz+1 from the room's floor level up, joining the room to
        // the stairs that lead down from the surface.
        for (int y = y0 - 4; y <= y0 - 2; y++) sink.set(cx + 3, y, cz + 1, Blocks.AIR.defaultBlockState());
    }

    /** The heart chamber: a gilded core column with a brick collar, glimmer around its top and a brick
     *  path running east. */
    private static void heart(Sink sink) {
        int x0 = HEART.getX(), y0 = HEART.getY(), z0 = HEART.getZ();
        // Gilded column below the floor, ringed with bricks at its top.
        for (int y = y0 - 12; y < y0; y++) for (int dx = -1; dx <= 1; dx++) for (int dz = -1; dz <= 1; dz++) {
            boolean core = dx == 0 && dz == 0;
            // Below y0-2 only the core block is set, leaving surrounding terrain; the top two
            // layers form a full 3×3 collar.
            if (core || y >= y0 - 2) sink.set(x0 + dx, y, z0 + dz, core ? s(DuskBlocks.GILDED_SKYSTONE) : s(DuskBlocks.SKYSTONE_BRICKS));
        }
        clearAbove(sink, x0, y0, z0, 3);
        // Glimmer clusters around the top.
        sink.set(x0 - 1, y0, z0 - 1, s(DuskBlocks.TEAL_GLIMMER_CLUSTER));
        sink.set(x0 + 1, y0, z0 + 1, s(DuskBlocks.GLIMMER_CLUSTER));
        sink.set(x0 - 1, y0, z0 + 1, s(DuskBlocks.GLIMMER_CLUSTER));
        // A brick path running east, teal crystal every fifth block, laid only into air or water.
        for (int x = x0 + 2; x <= x0 + 24; x++) {
            // For x below x0+6 the path starts up to two blocks lower and climbs one block every
            // three columns; from x0+6 east it stays at y0-1. Example: x0+2 gives y0-1-1 = y0-2.
            int y = y0 - 1 - Math.max(0, x0 + 6 - x) / 3;
            for (int dz = 3; dz <= 5; dz++) {
                // dz runs 3..5, so z0+dz-4 covers z0-1 to z0+1, a 3-wide path centred on the
                // chamber.
                BlockState cur = sink.get(x, y, z0 + dz - 4);
                if (cur.isAir() || cur.is(Blocks.WATER))
                    sink.set(x, y, z0 + dz - 4, (x % 5 == 0) ? s(DuskBlocks.TEAL_GLIMMER_CRYSTAL) : s(DuskBlocks.SKYSTONE_BRICKS));
            }
        }
    }

    /** The vault: a walled room with a lantern and a crystal, an opening north and stairs up south. */
    private static void vault(Sink sink) {
        int x0 = VAULT.getX(), y0 = VAULT.getY(), z0 = VAULT.getZ();
        // Walled room, hollow inside.
        for (int x = x0 - 3; x <= x0 + 3; x++) for (int z = z0 - 2; z <= z0 + 3; z++) for (int y = y0 - 2; y <= y0 + 2; y++) {
            boolean wall = x == x0 - 3 || x == x0 + 3 || z == z0 - 2 || z == z0 + 3 || y == y0 - 2 || y == y0 + 2;
            sink.set(x, y, z, wall ? worn(x, y, z) : Blocks.AIR.defaultBlockState());
        }
        sink.set(x0 - 2, y0 + 1, z0 + 2, s(DuskBlocks.SKY_LANTERN).setValue(LanternBlock.HANGING, true));
        // Glimmer crystal on the floor.
        sink.set(x0 + 2, y0 - 1, z0 + 2, s(DuskBlocks.GLIMMER_CRYSTAL));
        // Opening through the north wall.
        for (int k = 2; k <= 3; k++) { sink.set(x0, y0, z0 - k, Blocks.AIR.defaultBlockState()); sink.set(x0, y0 + 1, z0 - k, Blocks.AIR.defaultBlockState()); sink.set(x0 - 1, y0, z0 - k, Blocks.AIR.defaultBlockState()); }
        for (int k = 1; k <= 7; k++) { // stairs up south from the room, open above
            // Each step moves one south and one up, starting from just outside the south wall at
            // z0+3.
            int z = z0 + 3 + k, y = y0 - 1 + k;
            sink.set(x0 + 1, y, z, IslandChunkGenerator.stair(DuskBlocks.SKYSTONE_BRICK_STAIRS, Direction.SOUTH));
            sink.set(x0 + 1, y - 1, z, s(DuskBlocks.SKYSTONE_BRICKS));
            clearAbove(sink, x0 + 1, y + 1, z, 3);
        }
        // Clears three blocks of the south wall at x0+1, including one below floor level where the
        // first steps begin.
        sink.set(x0 + 1, y0 - 1, z0 + 3, Blocks.AIR.defaultBlockState()); // opening in the south wall
        sink.set(x0 + 1, y0, z0 + 3, Blocks.AIR.defaultBlockState());
        sink.set(x0 + 1, y0 + 1, z0 + 3, Blocks.AIR.defaultBlockState());
    }

    /** The lookout: a 5×5 plank deck with fences along the edge and a lantern at one corner. */
    private static void lookout(Sink sink) {
        int x0 = LOOKOUT.getX(), y0 = LOOKOUT.getY(), z0 = LOOKOUT.getZ();
        for (int x = x0 - 2; x <= x0 + 2; x++) for (int z = z0 - 2; z <= z0 + 2; z++) {
            sink.set(x, y0 - 1, z, s(DuskBlocks.SKYWOOD_PLANKS));
            clearAbove(sink, x, y0, z, 4);
            boolean edge = Math.abs(x - x0) == 2 || Math.abs(z - z0) == 2;
            if (edge && (x + z) % 2 == 0) sink.set(x, y0, z, s(DuskBlocks.SKYWOOD_FENCE));
        }
        sink.set(x0 - 2, y0 + 1, z0 - 2, s(DuskBlocks.SKY_LANTERN));
    }

    /** A house: 5×5 walls with log corners, a stair roof and a hanging lantern. {@code rot} picks the
     *  door side and the roof direction. */
    private static void house(Sink sink, int cx, int cz, int rot) {
        var li = IslandLayout.LANTERN;
        int g = maxGround(li, cx - 2, cz - 2, cx + 2, cz + 2);
        BlockState planks = s(DuskBlocks.SKYWOOD_PLANKS), log = s(DuskBlocks.SKYWOOD_LOG);
        for (int dx = -2; dx <= 2; dx++) for (int dz = -2; dz <= 2; dz++) {
            int x = cx + dx, z = cz + dz;
            fillDown(sink, x, g, z, worn(x, g, z), 5);
            boolean corner = Math.abs(dx) == 2 && Math.abs(dz) == 2;
            boolean wall = Math.abs(dx) == 2 || Math.abs(dz) == 2;
            for (int k = 1; k <= 3; k++) {
                BlockState st = Blocks.AIR.defaultBlockState();
                if (corner) st = log;
                else if (wall) st = (k == 2 && (dx == 0 || dz == 0)) ? Blocks.AIR.defaultBlockState() : planks;
                sink.set(x, g + k, z, st);
            }
        }
        // Door gap on the rot side.
        int[][] doors = {{0, 2}, {2, 0}, {0, -2}, {-2, 0}};
        // rot is taken modulo 4, so any non-negative value picks a door side; 0 south, 1 east, 2
        // north, 3 west.
        int[] d = doors[rot % 4];
        sink.set(cx + d[0], g + 1, cz + d[1], Blocks.AIR.defaultBlockState());
        sink.set(cx + d[0], g + 2, cz + d[1], Blocks.AIR.defaultBlockState());
        // Roof: stacked stair rows meeting at the ridge (X on even rot, Z on odd).
        boolean alongX = rot % 2 == 0;
        for (int layer = 0; layer <= 3; layer++) {
            for (int a = -3; a <= 3; a++) for (int side = -1; side <= 1; side += 2) {
                // Each layer steps the rows one block inward, from offset 3 at the eaves to 0 at
                // the ridge, where layer 3 places planks on the ridge line itself.
                int off = side * (3 - layer);
                int x = cx + (alongX ? a : off), z = cz + (alongX ? off : a);
                Direction face = alongX ? (side < 0 ? Direction.SOUTH : Direction.NORTH) : (side < 0 ? Direction.EAST : Direction.WEST);
                sink.set(x, g + 4 + layer, z, layer == 3 ? s(DuskBlocks.SKYWOOD_PLANKS)
                        : IslandChunkGenerator.stair(DuskBlocks.SKYWOOD_STAIRS, face));
            }
        }
        // Gable walls (the triangles the rows don't cover).
        for (int a = -2; a <= 2; a++) for (int layer = 0; layer < 3; layer++) {
            for (int w = -(2 - layer); w <= 2 - layer; w++) {
                int x = cx + (alongX ? -2 : w), z = cz + (alongX ? w : -2);
                int x2 = cx + (alongX ? 2 : w), z2 = cz + (alongX ? w : 2);
                sink.set(x, g + 4 + layer, z, planks);
                sink.set(x2, g + 4 + layer, z2, planks);
            }
        }
        sink.set(cx, g + 3, cz, s(DuskBlocks.SKY_LANTERN).setValue(LanternBlock.HANGING, true));
        // Placed after the walls, inside the house in a corner, as a lying log.
        sink.set(cx - 1, g + 1, cz - 1, s(DuskBlocks.SKYWOOD_LOG).setValue(RotatedPillarBlock.AXIS, Direction.Axis.X));
    }

    /** Lantern posts: at both ends of every bridge, in a ring on the lantern island and by the arrival point. */
    private static void lanternPosts(Sink sink, int minX, int minZ) {
        for (var b : IslandLayout.BRIDGES) {
            post(sink, b.x0() + 2, b.z0() + 2, minX, minZ);
            post(sink, b.x1() - 2, b.z1() - 2, minX, minZ);
        }
        var li = IslandLayout.LANTERN;
        for (int i = 0; i < 6; i++) {
            double a = i * Math.PI / 3 + 0.3;
            // Six posts at 60-degree steps on a radius of 13, rotated by 0.3 radians; the casts
            // truncate toward zero.
            post(sink, (int) (li.cx() + Math.cos(a) * 13), (int) (li.cz() + Math.sin(a) * 13), minX, minZ);
        }
        post(sink, ARRIVAL.getX() + 3, ARRIVAL.getZ() - 2, minX, minZ);
    }

    private static void post(Sink sink, int x, int z, int minX, int minZ) {
        if (!sink.contains(x, z)) return;
        int g = IslandLayout.groundAt(x, z);
        // A negative ground value means there is no ground at that column, so no post is placed.
        if (g < 0) return;
        for (int k = 1; k <= 3; k++) sink.set(x, g + k, z, s(DuskBlocks.SKYWOOD_FENCE));
        sink.set(x, g + 4, z, s(DuskBlocks.SKY_LANTERN));
    }
}
