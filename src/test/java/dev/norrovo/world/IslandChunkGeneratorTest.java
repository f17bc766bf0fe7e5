package dev.norrovo.world;

import static org.junit.jupiter.api.Assertions.*;

import dev.norrovo.Host;
import dev.norrovo.block.DuskPortalBlock;
import dev.norrovo.registry.DuskBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import org.junit.jupiter.api.Test;

/** Job 2: the Dusk level the host builds from the mod's data, chunk by chunk. */
class IslandChunkGeneratorTest {
    @Test
    void duskTerrainRuinsChestsAndBaseHeight() {
        BlockPos a = Ruins.ARRIVAL;
        Host.start(DuskDimension.LEVEL, a.getX() + 0.5, a.getY(), a.getZ() + 0.5);
        ServerLevel dusk = Host.level(DuskDimension.LEVEL);
        var gen = (IslandChunkGenerator) dusk.getGenerator();

        // Ground under the arrival point, nothing solid above it; the island is grass over soil and stone.
        assertTrue(dusk.getBlockState(a.below()).blocksMotion());
        assertFalse(dusk.getBlockState(a).blocksMotion() || dusk.getBlockState(a.above()).blocksMotion());
        // Top of the island at column 0, 0; column 150 is air at that height because it lies off
        // the island.
        int g = IslandLayout.groundAt(0, 0);
        assertTrue(dusk.getBlockState(new BlockPos(0, g, 0)).is(DuskBlocks.DUSK_GRASS));
        assertTrue(dusk.getBlockState(new BlockPos(0, g - 1, 0)).is(DuskBlocks.DUSK_SOIL));
        assertTrue(dusk.getBlockState(new BlockPos(150, g, 0)).isAir());

        // Ruins: the lit return portal beside the arrival point, the bell on the temple.
        BlockPos p = Ruins.PORTAL_BASE;
        assertTrue(dusk.getBlockState(p.above()).is(DuskBlocks.DUSKSTONE));
        assertTrue(dusk.getBlockState(p.offset(3, 5, 0)).is(DuskBlocks.DUSKSTONE));
        var pane = dusk.getBlockState(p.offset(1, 2, 0));
        assertTrue(pane.is(DuskBlocks.DUSK_PORTAL));
        assertEquals(Direction.Axis.X, pane.getValue(DuskPortalBlock.AXIS));
        assertTrue(dusk.getBlockState(p.offset(2, 4, 0)).is(DuskBlocks.DUSK_PORTAL));
        assertTrue(dusk.getBlockState(Ruins.BELL).is(DuskBlocks.WHALE_BELL));
        // The cellar stairs rise east from beside the opening in the room's east wall; the heart's path
        // runs on into the next area.
        var step = dusk.getBlockState(Ruins.TEMPLE.offset(4, -4, 1));
        assertTrue(step.is(DuskBlocks.SKYSTONE_BRICK_STAIRS) && step.getValue(StairBlock.FACING) == Direction.EAST);
        assertTrue(dusk.getBlockState(Ruins.TEMPLE.offset(3, -4, 1)).isAir() && dusk.getBlockState(Ruins.TEMPLE.offset(3, -3, 1)).isAir());
        assertTrue(dusk.getBlockState(Ruins.HEART.offset(24, -1, 0)).is(DuskBlocks.SKYSTONE_BRICKS));

        // Every chest spot holds a chest with its norrovo:chests/* table, and that table is in the data.
        for (Ruins.ChestSpot c : Ruins.CHESTS) {
            BlockPos cp = new BlockPos(c.x(), c.y(), c.z());
            var st = dusk.getBlockState(cp);
            assertTrue(st.is(Blocks.CHEST), c.toString());
            assertEquals(c.facing(), st.getValue(ChestBlock.FACING));
            var be = (ChestBlockEntity) dusk.getBlockEntity(cp);
            // The chest's loot table id must be norrovo:chests/ followed by the spot's loot name.
            assertEquals("norrovo:chests/" + c.loot(), be.getLootTable().identifier().toString());
            // The matching JSON must be on the classpath, so a spot cannot name a table that does
            // not exist.
            assertNotNull(getClass().getClassLoader().getResource("data/norrovo/loot_table/chests/" + c.loot() + ".json"), c.loot());
        }

        // Base height and column agree with the generated ground; an empty column reports the bottom.
        RandomState rs = new RandomState();
        // Scans down from 10 above the arrival point to the first block that blocks motion; the
        // base height must be one above it.
        int top = a.getY() + 10;
        while (!dusk.getBlockState(new BlockPos(a.getX(), top, a.getZ())).blocksMotion()) top--;
        assertEquals(top + 1, gen.getBaseHeight(a.getX(), a.getZ(), Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, dusk, rs));
        var col = gen.getBaseColumn(a.getX(), a.getZ(), dusk, rs);
        assertTrue(col.getBlock(top).is(DuskBlocks.SKYSTONE));
        assertTrue(col.getBlock(top + 1).isAir());
        // A column with no blocks reports the level's minimum Y, not 0.
        assertEquals(dusk.getMinY(), gen.getBaseHeight(150, 0, Heightmap.Types.WORLD_SURFACE_WG, dusk, rs));
        assertTrue(gen.getBaseColumn(150, 0, dusk, rs).getBlock(g).isAir());
    }
}
