/*
 * Checks which duskstone rings tryLight turns into a portal: frame builds a ring in the shared
 * static level, light clicks the top of its bottom block, and each test reads the blocks around
 * the ring afterwards. Host.start must run and level must be set before frame or light is called,
 * because both read that static field.
 */
package dev.norrovo.block;

import static dev.norrovo.block.DuskPortalShape.*;
import static org.junit.jupiter.api.Assertions.*;

import dev.norrovo.Host;
import dev.norrovo.registry.DuskBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

/** Rules: which duskstone frames light (DuskPortalShape size bounds, gaps, fluid inside). */
class DuskPortalShapeTest {
    static ServerLevel level;
    /**
     * Grows by 16 for each ring built and is never reset, so each new ring starts 16 blocks east
     * of the previous one, even across tests.
     */
    static int nextX = 0;

    /** A duskstone ring with a w x h interior, along X (or Z); returns the bottom frame block under interior column 0. */
    static BlockPos frame(int w, int h, boolean alongZ) {
        // Row j = -1 sits at y 10 and row j = h at y 11 + h, so the interior fills y 11 to 10 + h;
        // for h = 4 the top frame row is y 15.
        BlockPos base = new BlockPos(nextX, 10, alongZ ? 40 : 0);
        nextX += 16;
        Direction right = alongZ ? Direction.SOUTH : Direction.EAST;
        // Only cells on the outer ring are set, corners included; the interior is left as whatever
        // the level already holds.
        for (int i = -1; i <= w; i++)
            for (int j = -1; j <= h; j++)
                if (i == -1 || i == w || j == -1 || j == h)
                    level.setBlock(base.relative(right, i).above(j + 1), DuskBlocks.DUSKSTONE.defaultBlockState(), 3);
        return base;
    }

    static boolean light(BlockPos clicked) {
        // UP names the clicked face, the top of the bottom frame block.
        return tryLight(level, clicked, Direction.UP);
    }

    @Test
    void framesLightOnlyWithinTheirSizeBounds() {
        Host.start(Level.OVERWORLD, 0.5, -60, 0.5);
        level = Host.level(Level.OVERWORLD);
        BlockPos min = frame(MIN_W, MIN_H, false);
        assertTrue(light(min));
        // min.above() is the lowest cell of interior column 0, and the next check is the top-right
        // interior cell, so opposite corners of the interior both become portal.
        assertTrue(level.getBlockState(min.above()).is(DuskBlocks.DUSK_PORTAL));
        assertTrue(level.getBlockState(min.offset(MIN_W - 1, MIN_H, 0)).is(DuskBlocks.DUSK_PORTAL));
        // Column -1 is the left post and MIN_H + 2 is one above the top frame row, so the cluster
        // stands on the top-left corner.
        assertTrue(level.getBlockState(min.offset(-1, MIN_H + 2, 0)).is(DuskBlocks.GLIMMER_CLUSTER));

        BlockPos max = frame(MAX_W, MAX_H, false);
        assertTrue(light(max));
        assertTrue(level.getBlockState(max.offset(MAX_W - 1, MAX_H, 0)).is(DuskBlocks.DUSK_PORTAL));

        BlockPos z = frame(MIN_W, MIN_H, true);
        assertTrue(light(z));
        // offset(0, 1, 1) is the lowest interior cell one step south of column 0.
        assertEquals(Direction.Axis.Z, level.getBlockState(z.offset(0, 1, 1)).getValue(DuskPortalBlock.AXIS));

        // Each size is one step past a single bound, with the other dimension held at its minimum.
        for (int[] size : new int[][] {{MIN_W - 1, MIN_H}, {MAX_W + 1, MIN_H}, {MIN_W, MIN_H - 1}, {MIN_W, MAX_H + 1}}) {
            BlockPos b = frame(size[0], size[1], false);
            assertFalse(light(b), size[0] + "x" + size[1]);
            // A failed light leaves the interior empty.
            assertTrue(level.getBlockState(b.above()).isAir());
        }
    }

    @Test
    void framesWithAGapOrWaterInsideDoNotLight() {
        Host.start(Level.OVERWORLD, 0.5, -60, 0.5);
        level = Host.level(Level.OVERWORLD);
        // With w = 3 the right post is column 3, offset y 0 is the floor row, and offset y 2 is
        // the second interior row.
        BlockPos post = frame(3, 4, false);
        level.setBlock(post.offset(3, 2, 0), Blocks.AIR.defaultBlockState(), 3); // hole in the right post
        BlockPos floor = frame(3, 4, false);
        level.setBlock(floor.offset(1, 0, 0), Blocks.AIR.defaultBlockState(), 3); // hole in the floor
        BlockPos wet = frame(3, 4, false);
        // Water at interior column 1, second row.
        level.setBlock(wet.offset(1, 2, 0), Blocks.WATER.defaultBlockState(), 3);
        BlockPos stone = frame(3, 4, false);
        // Stone at interior column 2, third row.
        level.setBlock(stone.offset(2, 3, 0), Blocks.STONE.defaultBlockState(), 3);
        for (BlockPos b : new BlockPos[] {post, floor, wet, stone}) {
            assertFalse(light(b), b.toString());
            // offset(0, 1, 0) is the lowest cell of interior column 0.
            assertFalse(level.getBlockState(b.offset(0, 1, 0)).is(DuskBlocks.DUSK_PORTAL));
        }
        // The same frame without the water lights.
        level.setBlock(wet.offset(1, 2, 0), Blocks.AIR.defaultBlockState(), 3);
        // The ring lights once the water is gone, so neither the 3 x 4 size nor the ring's other
        // blocks stopped it.
        assertTrue(light(wet));
    }
}
